/*
 * Lays out books two per list row. getCount returns the number of rows, and getView fills row p
 * with the books at indices 2p and 2p+1. On the last row of an odd-length list, getView hides the
 * second slot. Taps on either book button go to the listener given to setOnItemBtnClickListener,
 * together with the book's index in the list rather than the row position.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.IItemBtnClickListener;

import java.util.ArrayList;

public class AssignmentBookListAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private ArrayList<Book> mBookList = null;
	private IItemBtnClickListener mItemBtnClickListener = null;
	
	public AssignmentBookListAdapter(Context context, ArrayList<Book> bookList)
	{
		super();
		mContext = context;
		mBookList = bookList;
	}
	
	public void setOnItemBtnClickListener(IItemBtnClickListener itemBtnClickListener){
		mItemBtnClickListener = itemBtnClickListener;
	}

	@Override
	public int getCount()
	{
		// Rounds up: 5 books give ceil(2.5) = 3 rows, 4 books give 2 rows, and an empty or null
		// list gives 0 rows.
		return (mBookList == null ? 0 : (int)Math.ceil(mBookList.size() * 1.0 / 2));
	}

	@Override
	public Book getItem(int position)
	{
		// Indexes by book rather than by row, so a row position passed here returns the book at
		// that index.
		return ((mBookList == null || position >= mBookList.size()) ? null
				: mBookList.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assignment_book, null);
			viewHolder.imgPoint2 = (ImageView)convertView.findViewById(R.id.icon_point2);
			viewHolder.btnBookName1 = (Button) convertView.findViewById(R.id.btn_book_name1);
			viewHolder.btnBookName2 = (Button) convertView.findViewById(R.id.btn_book_name2);
			
			convertView.setTag(viewHolder);
		}
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		if(mBookList == null
				&& position >= getCount()){
			return convertView;
		}
		vHolder.btnBookName1.setText(mBookList.get(position * 2).getBookName());
		vHolder.btnBookName1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final position is captured by each listener, and the first button reports
				// index 2p, so row 2 reports book 4. setOnItemBtnClickListener must have been
				// called before any tap arrives here.
				mItemBtnClickListener.onItemBtnClickListener(v, position * 2);
			}
		});
		// Only the last row of an odd-length list holds a single book. With 5 books, row 2 shows
		// book 4 and hides the second slot, because index 5 does not exist.
		if(mBookList.size() % 2 != 0 && position == getCount() - 1){
			vHolder.imgPoint2.setVisibility(View.GONE);
			vHolder.btnBookName2.setVisibility(View.GONE);
		}else{
		    // Visibility is set back explicitly because a recycled row may come from a last row
		    // whose second slot was hidden.
		    vHolder.imgPoint2.setVisibility(View.VISIBLE);
			vHolder.btnBookName2.setVisibility(View.VISIBLE);
			vHolder.btnBookName2.setText(mBookList.get(position * 2 + 1).getBookName());
			vHolder.btnBookName2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mItemBtnClickListener.onItemBtnClickListener(v, position * 2 + 1);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView imgPoint2 = null;
		public Button btnBookName1 = null;
		public Button btnBookName2 = null;
	}

}
