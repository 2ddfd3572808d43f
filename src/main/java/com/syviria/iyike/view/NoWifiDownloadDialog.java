/*
 * Asks whether to download over a mobile network, reusing the book download layout with its title
 * replaced. The button pressed is forwarded to the DownloadInterface after the dialog closes.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.DownloadInterface;

/**
 * 非wifi网络下载提示: confirm and cancel go to the DownloadInterface.
 */
public class NoWifiDownloadDialog extends MyDialog implements View.OnClickListener {

	private DownloadInterface mListener = null;

	public NoWifiDownloadDialog(Context context, DownloadInterface listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_download_layout);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.network_2g_3g);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any other view, which here can only be the cancel button, is reported as cancel.
		if (v.getId() == R.id.btn_confirm) {
			mListener.clickConfirmButton();
		} else {
			mListener.clickCancelButton();
		}
	}
}
