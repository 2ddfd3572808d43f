package com.syviria.iyike.adapter;

import android.content.Context;

import com.syviria.iyike.model.ClassInfo;

import java.util.ArrayList;

/**
 * The teacher's classes on the class management screen: name and member count.
 */
public class ClassListAdapter2 extends ClassListAdapter {

	public ClassListAdapter2(Context context, ArrayList<ClassInfo> classes) {
		super(context, classes);
	}
}
