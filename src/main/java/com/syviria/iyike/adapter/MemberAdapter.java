package com.syviria.iyike.adapter;

import android.content.Context;

import com.syviria.iyike.model.TeacherClassMember;

import java.util.ArrayList;

/**
 * Members of an own class on the member management screen.
 */
public class MemberAdapter extends TeacherClassMemberAdapter {

	public MemberAdapter(Context context, ArrayList<TeacherClassMember> list) {
		super(context, list);
	}
}
