package com.syviria.iyike.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the question page inside the dialog's web view.
 */
public class QuestionWebViewClient extends WebViewClient {

	public QuestionWebViewClient(QuestionDialog dialog) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
