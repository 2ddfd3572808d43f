/*
 * Binds StudentScoreDetail entries to item_stu_score_detail rows, one row per chapter section of a
 * single student. A row view is inflated only when none is offered for reuse. Each call then
 * rewrites the section name, score and hand-in time from the entry at that position, so recycled
 * rows never show stale text. A null list counts as zero rows.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.StudentScoreDetail;

import java.util.List;

/**
 * One student's scores per chapter and section: name, score, hand-in time.
 */
public class StudentScoreDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudentScoreDetail> mList;

	public StudentScoreDetailAdapter(Context context, List<StudentScoreDetail> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty list. getItem and getView still assume a non-null list once
		// the count is positive.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stu_score_detail, null);
		}
		StudentScoreDetail detail = mList.get(position);
		((TextView) convertView.findViewById(R.id.txt_chapter_section_name)).setText(detail.getSectionName());
		((TextView) convertView.findViewById(R.id.txt_stu_score)).setText(String.valueOf(detail.getScore()));
		((TextView) convertView.findViewById(R.id.txt_time)).setText(detail.getHandInTime());
		return convertView;
	}
}
