/*
 * Shows a web page in a borderless dialog whose only way out is its back button. The constructor
 * stores the address and styles the window. onCreate builds the WebView, which runs scripts, keeps
 * links inside itself and keeps a progress bar in step, and then starts loading. Tapping back
 * hands control back to MXRARActivity when that activity owns the dialog, then dismisses it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;

/**
 * 显示网页的dialog
 */
public class WebsiteViewDialog extends Dialog implements View.OnClickListener {

	private Context mContext = null;
	private String mUrl = null;
	private WebView mWebView = null;
	private ProgressBar mProgressbar = null;

	public WebsiteViewDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		mContext = context;
		mUrl = url;
		getWindow().setWindowAnimations(R.style.Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and taps outside are both ignored, so onClick is the only path that closes
		// the dialog and resumes the AR screen.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_show_layout);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A progress of 100 hides the bar; any lower value, such as 40, shows it filled to
				// that point.
				mProgressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				mProgressbar.setProgress(newProgress);
			}
		});
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View view) {
		mWebView.loadUrl("");
		if (mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).resetState();
			((MXRARActivity) mContext).resumeUnity();
		}
		if (isShowing()) {
			dismiss();
		}
	}
}
