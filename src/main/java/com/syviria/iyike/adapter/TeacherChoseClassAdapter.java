/*
 * Shows the teacher's classes as check boxes and records the IDs of the checked ones in
 * mCheckedIDs, which getCheckedClassIds hands out. Each click updates that list, then rebuilds the
 * checked class names and passes them to the hosting activity. For that reason the context given
 * to the constructor must be a SendMessageActivity.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.SendMessageActivity;
import com.syviria.iyike.model.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's classes as check boxes; the checked ones receive the message.
 */
public class TeacherChoseClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassInfo> mList;
	/** IDs of the checked classes, in the order they were checked. */
	private List<String> mCheckedIDs = new ArrayList<String>();

	public TeacherChoseClassAdapter(Context context, List<ClassInfo> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Returns the live list, not a copy, so the caller sees later clicks and any change it makes
	 * affects the adapter.
	 */
	public List<String> getCheckedClassIds() {
		return mCheckedIDs;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_gridview_item, null);
		}
		final ClassInfo classInfo = mList.get(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_class);
		checkBox.setText(classInfo.getClassName());
		// The mark comes from mCheckedIDs, not from the recycled box, so a reused view shows the
		// right state for the class now bound to it.
		checkBox.setChecked(mCheckedIDs.contains(classInfo.getClassID()));
		// A fresh listener is set on every bind, so a click always refers to the class currently
		// shown in this box.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so isChecked gives the new state.
				if (((CheckBox) v).isChecked()) {
					mCheckedIDs.add(classInfo.getClassID());
				} else {
					mCheckedIDs.remove(classInfo.getClassID());
				}
				// Names follow the order of mList, not the order of checking. With classes [A, B,
				// C], checking B and then A gives [A, B].
				List<String> names = new ArrayList<String>();
				for (ClassInfo info : mList) {
					if (mCheckedIDs.contains(info.getClassID())) {
						names.add(info.getClassName());
					}
				}
				// With nothing checked, a fixed placeholder text is shown instead of a name list.
				if (names.size() == 0) {
					((SendMessageActivity) mContext).displaySendPeople("选择班级中...");
				} else {
					((SendMessageActivity) mContext).displaySendPeopleEv(names);
				}
			}
		});
		return convertView;
	}
}
