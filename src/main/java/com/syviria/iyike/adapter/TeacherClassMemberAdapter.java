/*
 * Binds class members to class_member_select_item rows. Every bind resets the avatar to the
 * default head image before any URL load, so a recycled row never shows the previous member's
 * picture. The state line shows either the class-teacher label or the member's comment permission.
 * The check box reflects the member's own isChecked flag and is hidden for the class teacher.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.TeacherClassMember;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * Members of a class: avatar, name, role or mute state, and the selection mark.
 * State "CT" is the class teacher, "S" a student; commentType 1 means muted.
 */
public class TeacherClassMemberAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TeacherClassMember> mList;

	public TeacherClassMemberAdapter(Context context, ArrayList<TeacherClassMember> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_member_select_item, null);
		}
		TeacherClassMember member = mList.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_member_avatar);
		avatar.setImageResource(R.drawable.head);
		if (!TextUtils.isEmpty(member.getAvatar())) {
			// A null or empty avatar URL keeps the default head image. FinalBitmap.create is
			// called on every bind with the adapter's context.
			FinalBitmap.create(mContext).display(avatar, member.getAvatar());
		}
		((TextView) convertView.findViewById(R.id.txt_cls_member_name)).setText(member.getUserName());
		TextView state = (TextView) convertView.findViewById(R.id.tv_member_state);
		if ("CT".equals(member.getState())) {
			state.setText(R.string.class_teacher);
		} else {
			// Any commentType other than 1 shows as allowed, including 0 and unexpected values.
			state.setText(member.getCommentType() == 1 ? R.string.not_allow_comment : R.string.allow_comment);
		}
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_member);
		// INVISIBLE rather than GONE keeps the box's space, so teacher rows line up with student
		// rows.
		check.setVisibility("CT".equals(member.getState()) ? View.INVISIBLE : View.VISIBLE);
		// The mark is read from the member on each bind. Whoever toggles a selection must change
		// isChecked on the member and refresh the adapter for the box to follow.
		check.setChecked(member.getIsChecked() == 1);
		return convertView;
	}
}
