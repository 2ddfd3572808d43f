/*
 * Shows one pushed message page by loading the URL from the "MessageUrl" extra into a WebView with
 * JavaScript enabled. CustomWebChromeClient drives the progress bar, and MessageWebViewClient
 * keeps followed links inside the same WebView. The result is set to RESULT_OK at creation, so the
 * caller receives OK however the screen is closed.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syviria.iyike.R;

public class MessagePushContentActivity extends Activity{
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
		// Setting the result here means the system Back key also returns RESULT_OK, not only the
		// back image.
		setResult(RESULT_OK);
	}
	
	private void initView(){
		mMessageWebView = (WebView) findViewById(R.id.wv_ack_msg_content);
		mMessageUrl = getIntent().getStringExtra("MessageUrl");
		 mImageBack = (ImageView) this.findViewById(R.id.iv_back);
		 mProgressbar = (ProgressBar) this.findViewById(R.id.website_progress);
		 mMessageWebView.getSettings().setJavaScriptEnabled(true);
		 mMessageWebView.loadUrl(mMessageUrl);
		 this.mMessageWebView.setWebViewClient(new MessageWebViewClient());
		 this.mMessageWebView.setWebChromeClient(new
				 CustomWebChromeClient());
	}
	
	private void setListener(){
		mImageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				MessagePushContentActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
 		setResult(RESULT_OK);
	}
	 /**
     * 显示网页加载进度的自定义WebChromeClient
     *
     */
    private class CustomWebChromeClient extends
                    WebChromeClient {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // At 100 the bar is hidden; any lower value, for example 40, makes the bar
                    // visible again if it was hidden and sets it to 40.
                    if (newProgress == 100) {
                            mProgressbar.setVisibility(View.GONE); //加载完网页进度条消失
                    } else {
                            if (mProgressbar.getVisibility() == View.GONE )
                            	mProgressbar.setVisibility(View.VISIBLE);
                            mProgressbar.setProgress(newProgress); //设置进度值
                    }
            }
    }
	
    /**
     * 重写WebViewClient 使得无需打开或选择浏览器就可以访问网页
     *
     */
    private class MessageWebViewClient extends WebViewClient {
            /**
             * Loading the URL here and returning true means this WebView handles the navigation
             * itself instead of passing it to another app.
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);// 根据传入的参数再去加载新的网页
                    return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
    }
}
