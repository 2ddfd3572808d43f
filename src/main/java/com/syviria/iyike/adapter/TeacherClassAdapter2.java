/*
 * Reuses the rows of TeacherClassAdapter and only changes the displayed name, adding a created or
 * joined suffix taken from string resources.
 */
package com.syviria.iyike.adapter;

import android.content.Context;

import com.syviria.iyike.R;
import com.syviria.iyike.model.TeacherClass;

import java.util.ArrayList;

/**
 * Classes of the school, each marked as created by or joined by the user.
 */
public class TeacherClassAdapter2 extends TeacherClassAdapter {

	public TeacherClassAdapter2(Context context, ArrayList<TeacherClass> list) {
		super(context, list);
	}

	@Override
	protected String getName(TeacherClass teacherClass) {
		// Comparing from the literal treats a null flag as unset. Created takes priority when both
		// flags are "1", and neither flag gives the plain name.
		if ("1".equals(teacherClass.getIsCreated())) {
			return teacherClass.getClassName() + mContext.getString(R.string.class_created);
		} else if ("1".equals(teacherClass.getIsJoin())) {
			return teacherClass.getClassName() + mContext.getString(R.string.class_joined);
		}
		return teacherClass.getClassName();
	}
}
