/*
 * Binds store search results to reused rows showing the cover, title, size in megabytes and
 * publisher, plus a lock icon for locked books.
 */
package com.syviria.iyike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.SearchActivity;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MethodUtil;

import java.util.List;
import java.util.Locale;

/**
 * 搜索结果列表：封面、书名、大小、出版社，锁定的书显示锁
 */
public class SearchAdapter extends BaseAdapter {
	private SearchActivity mActivity;
	private List<StoreBook> mList;

	public SearchAdapter(SearchActivity activity, List<StoreBook> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public StoreBook getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.scan_listview_item, parent, false);
		}
		// The cover address is the encoded icon path with a date string from the book's creation
		// date appended, and the loader receives it as one string.
		StoreBook book = getItem(position);
		((MXRApplication) mActivity.getApplicationContext()).getFinalBitmap().display(
				(ImageView) convertView.findViewById(R.id.scan_book_icon),
				MethodUtil.getInstance().encode(book.getBookIconPath())
						+ ARUtil.getInstance().getDateString(book.getCreateDate()));
		((TextView) convertView.findViewById(R.id.scan_book_title)).setText(book.getBookName());
		// The size is in bytes and stays 0 when the text is null or not a whole number, which
		// shows as 0.00M. It is divided by 1024², so 5242880 gives 5.00M, and Locale.US keeps the
		// decimal separator a dot on every device.
		long size = 0;
		try {
			size = Long.parseLong(book.getBookSize());
		} catch (NumberFormatException e) {
		}
		((TextView) convertView.findViewById(R.id.scan_book_size)).setText(String.format(Locale.US, "%.2fM",
				size / Math.pow(1024, 2)));
		((TextView) convertView.findViewById(R.id.scan_book_press)).setText(book.getPublisher());
		// Visibility is set both ways, so a reused row from a locked book does not keep the lock.
		convertView.findViewById(R.id.iv_lock).setVisibility(book.isLock() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
