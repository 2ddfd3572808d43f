/*
 * Shows a confirmation dialog for deleting one book. The constructor stores the book and its list
 * position. onCreate inflates the layout and puts the book name into the message. On confirm, the
 * host activity's deleteBookByPosition receives the book's GUID and that position, then the dialog
 * closes; cancel only closes it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.model.Book;

public class BookDeleteDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext = null;
	private TextView mContentView = null;
	private Book mBook = null;
	private int mPosition = 0; // 书籍位置
	
	/**
	 * Leaves mContext and mBook null, so the message text is never filled in and confirm only
	 * closes the dialog.
	 */
	public BookDeleteDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BookDeleteDialog(Context context, Book book, int position) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		mBook = book;
		mPosition = position;
		Window window = getWindow();
		// requestWindowFeature below must run before setContentView, which happens later in
		// onCreate, so doing it in the constructor keeps that order.
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		//　隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// With the back key and outside taps both blocked, the two buttons are how the user closes
		// it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_book_layout);
		initView();
	}
	
	private void initView() {
		View confirmView = findViewById(R.id.btn_confirm);
		View cancelView = findViewById(R.id.btn_cancel);
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		mContentView = (TextView) findViewById(R.id.tv_content);
		// Without a book, or with an empty name, the layout's own text stays; otherwise
		// delete_message is formatted with the name.
		if (mBook != null && !TextUtils.isEmpty(mBook.getBookName())) {
			mContentView.setText(mContext.getString(R.string.delete_message, mBook.getBookName()));
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.btn_cancel:
					dismissDialog();
					break;

				case R.id.btn_confirm:
					// The delete runs only when the dialog was built from a MainManageActivity
					// with a book; any other context just closes the dialog.
					if (mContext instanceof MainManageActivity && mBook != null) {
						((MainManageActivity) mContext).deleteBookByPosition(mBook.getGUID(), mPosition);
					}
					dismissDialog();
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * Checking isShowing first means a dialog that is already closed is not dismissed again.
	 */
	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

}
