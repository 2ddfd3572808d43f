/*
 * Builds a download prompt that cannot be cancelled and whose title text is the constructor's
 * message. It attaches no click listeners itself. Callers get the confirm and cancel views through
 * the getters and wire them up. That works only after onCreate has run, because the views are
 * looked up there.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.iyike.R;

public class BookDownloadDialog extends Dialog {
	
	private String mMessage = null;
	private View mConfirmView = null;
	private View mCancelView = null;
	
	public BookDownloadDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BookDownloadDialog(Context context, String message) {
		super(context, R.style.Model_Dialog_Transparent);
		mMessage = message;
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		//　隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// With cancel and outside-tap dismissal off, the listeners the caller puts on the two
		// buttons decide when the dialog closes.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_download_layout);
		initView();
	}
	
	private void initView() {
		mConfirmView = findViewById(R.id.btn_confirm);
		mCancelView = findViewById(R.id.btn_cancel);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(mMessage);
	}
	
	/**
	 * Returns null until the dialog has been created, for example by show(), because initView
	 * assigns it.
	 */
	public View getConfirmView() {
		return mConfirmView;
	}
	
	public View getCancelView() {
		return mCancelView;
	}
	
}
