/*
 * Turns a category list into text rows, coloring the row at the selected position blue and every
 * other row black.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.Category;

import java.util.List;

/**
 * Rows of the book store's category popup; the selected row is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Category> mList = null;
	/**
	 * -1 matches no position, so no row is highlighted. setSelectItem only stores the index, so
	 * the list must be refreshed before the color changes.
	 */
	private int mSelectItem = -1;

	public CategoryAdapter(Context context, List<Category> list) {
		mContext = context;
		mList = list;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.press_listview_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.press_each_item);
		textView.setText(mList.get(position).getCategoryName());
		// The color is set on every call, so a reused row that was highlighted loses the blue when
		// it shows another position.
		textView.setTextColor(position == mSelectItem ? Color.rgb(0x00, 0x99, 0xff) : Color.BLACK);
		return convertView;
	}
}
