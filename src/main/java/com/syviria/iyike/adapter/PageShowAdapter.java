/*
 * Displays a list of page numbers as text rows, one TextView per entry, and recycles rows through
 * a ViewHolder kept in the view tag.
 */
package com.syviria.iyike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;

import java.util.List;

/**
 * 页码显示适配器
 * 
 *         
 */

public class PageShowAdapter extends BaseAdapter {
	// 上下文
	private Context mContext = null;
	// 页码列表
	private List<Integer> mPageIndexs = null;

	public PageShowAdapter(Context context, List<Integer> pageIndexs) {
		mContext = context;
		mPageIndexs = pageIndexs;
	}

	@Override
	public int getCount() {
		return mPageIndexs.size();
	}

	@Override
	public Integer getItem(int position) {
		// Positions past the end return null instead of throwing; negative positions still go to
		// List.get.
		if (position >= mPageIndexs.size()) {
			return null;
		} else {
			return mPageIndexs.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			// 引入视图元素进来
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.page_show_view_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mPageIndexView = (TextView) convertView
					.findViewById(R.id.tv_page_index);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the list is null or the position is out of range, the recycled view keeps its old
		// text.
		if ((null != mPageIndexs) && (mPageIndexs.size() > position)) {
			// 设置页码
			viewHolder.mPageIndexView.setText(String.valueOf(mPageIndexs
					.get(position)));
		}
		return convertView;
	}

	private class ViewHolder {
		// 页码View
		private TextView mPageIndexView;
	}

}
