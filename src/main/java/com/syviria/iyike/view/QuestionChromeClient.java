package com.syviria.iyike.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the question page's loading progress in the dialog's progress bar.
 */
public class QuestionChromeClient extends WebChromeClient {
	private QuestionDialog mDialog;

	public QuestionChromeClient(QuestionDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mDialog.progressBar.setProgress(newProgress);
		mDialog.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
