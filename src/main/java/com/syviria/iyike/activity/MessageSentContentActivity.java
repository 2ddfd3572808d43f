/*
 * Shows a web page whose address arrives in the "MESSAGEURL" intent extra, inside a WebView with
 * JavaScript turned on. onCreate inflates the layout, initView finds the views and starts loading,
 * and setListener wires the back image. The two inner clients keep followed links inside the same
 * WebView and drive the progress bar from the load progress.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syviria.iyike.R;

public class MessageSentContentActivity extends Activity {
	private String mMessageUrl = null;
	private WebView mMessageWebView = null;
	private ImageView mImageBack = null;
	private ProgressBar mProgressbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_content_push_layout);
		initView();
		setListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mMessageWebView = (WebView) findViewById(R.id.wv_ack_msg_content);
		mMessageUrl = getIntent().getStringExtra("MESSAGEURL");
		mImageBack = (ImageView) findViewById(R.id.iv_back);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);
		mMessageWebView.getSettings().setJavaScriptEnabled(true);
		mMessageWebView.loadUrl(mMessageUrl);
		mMessageWebView.setWebViewClient(new MessageWebViewClient());
		mMessageWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	private void setListener() {
		mImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_OK);
	}

	private class MessageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	private class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only a full load of 100 hides the bar, and any lower value shows it again. Following
			// a link at 40 percent shows the bar at 40, then hides it at 100.
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			} else {
				if (mProgressbar.getVisibility() == View.GONE) {
					mProgressbar.setVisibility(View.VISIBLE);
				}
				mProgressbar.setProgress(newProgress);
			}
		}
	}
}
