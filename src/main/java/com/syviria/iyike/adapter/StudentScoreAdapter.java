/*
 * Binds StudentScore entries to item_stu_score rows. A row view is inflated only when none is
 * offered for reuse. Every call then refills all three text views from the entry at that position,
 * so a reused row never keeps the previous student's text. A null list counts as zero rows.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.StudentScore;

import java.util.List;

/**
 * Students' scores for one section: name, score, hand-in time.
 */
public class StudentScoreAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudentScore> mList;

	public StudentScoreAdapter(Context context, List<StudentScore> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty list. getItem and getView still read mList directly and rely
		// on a non-null list whenever the count is above zero.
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
			// Inflating with a null parent means the layout_ attributes on the item's root view
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stu_score, null);
		}
		StudentScore stuScore = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_stu_name)).setText(stuScore.getStuName());
		((TextView) convertView.findViewById(R.id.tv_stu_score)).setText(String.valueOf(stuScore.getScore()));
		((TextView) convertView.findViewById(R.id.tv_stu_time)).setText(stuScore.getHandInTime());
		return convertView;
	}
}
