/*
 * Binds TeacherClass entries to cls_list_item rows. The first line shows whatever getName returns,
 * and subclasses override getName to change it. The second line is the class_item_info string
 * filled with the creator's name and the member count. A null list counts as zero rows.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.TeacherClass;

import java.util.ArrayList;

/**
 * Classes of the school: name, creator and member count.
 */
public class TeacherClassAdapter extends BaseAdapter {
	/**
	 * Protected so that subclasses can load string resources inside getName.
	 */
	protected Context mContext;
	private ArrayList<TeacherClass> mList;

	public TeacherClassAdapter(Context context, ArrayList<TeacherClass> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cls_list_item, null);
		}
		TeacherClass teacherClass = mList.get(position);
		((TextView) convertView.findViewById(R.id.txt_cls_name)).setText(getName(teacherClass));
		((TextView) convertView.findViewById(R.id.txt_stu_num)).setText(mContext.getString(R.string.class_item_info,
				teacherClass.getCreatedName(), teacherClass.getClassMemberNum()));
		return convertView;
	}

	/**
	 * Hook for the displayed name. This base version returns the plain class name unchanged.
	 */
	protected String getName(TeacherClass teacherClass) {
		return teacherClass.getClassName();
	}
}
