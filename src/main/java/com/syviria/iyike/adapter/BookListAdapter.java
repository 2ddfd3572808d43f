/*
 * Shows one BookChoice per row, with its name and a mark image that depends on isChoosed. getItem
 * returns null for a null list or a position past the end. getView then leaves the recycled row's
 * contents unchanged.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.BookChoice;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter
{

	private Context mContext = null;
	private ArrayList<BookChoice> mBookList = null;

	public BookListAdapter(Context context, ArrayList<BookChoice> bookList)
	{
		super();
		mContext = context;
		mBookList = bookList;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows.
		return (mBookList == null ? 0 : mBookList.size());
	}

	@Override
	public BookChoice getItem(int position)
	{
		return ((mBookList == null || position >= mBookList.size()) ? null
				: mBookList.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.book_list_item, null);
			viewHolder.mTxtBookName = (TextView) convertView
					.findViewById(R.id.txt_book_name);
			viewHolder.mImgChooseBook = (ImageView) convertView
					.findViewById(R.id.img_choose_book);
			convertView.setTag(viewHolder);
		}
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		BookChoice book = getItem(position);
		if (book != null)
		{
			vHolder.mTxtBookName.setText(book.getBookName());
			// The image is set in both branches, using the alpha drawable for books that are not
			// chosen, so a recycled row never keeps another book's choose icon.
			if (book.isChoosed())
			{
				vHolder.mImgChooseBook
						.setBackgroundResource(R.drawable.icon_choose);
			}
			else
			{
				vHolder.mImgChooseBook
						.setBackgroundResource(R.drawable.alpha);
			}
		}
		return convertView;
	}

	private class ViewHolder
	{
		public TextView mTxtBookName = null;
		public ImageView mImgChooseBook = null;
	}
}
