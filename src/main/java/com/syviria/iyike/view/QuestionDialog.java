/*
 * Shows a web page in a WebView inside a transparent dialog owned by a SquaresActivity. The page's
 * JavaScript can call test.finishActivity(), which closes the dialog and has the activity reload
 * its modules. The WebView is wired up in onCreate after the layout is set, so its views can be
 * found.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.SquaresActivity;

public class QuestionDialog extends Dialog {

	private WebView webView = null;
	ProgressBar progressBar = null;

	private String url = null;
	SquaresActivity activity = null;

	/**
	 * context must be a SquaresActivity, because the cast fails for any other context.
	 */
	public QuestionDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		activity = (SquaresActivity) context;
		this.url = url;
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		// Called before any content is set, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.website_progress);
		webView = (WebView) findViewById(R.id.wv_content);
		// JavaScript must be enabled for the bridge registered below to be reachable.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The object's JavascriptInterface methods are reachable from page scripts under the name
		// "test".
		webView.addJavascriptInterface(new JsTest(QuestionDialog.this), "test");
		// An empty or null url leaves the view blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

		webView.setWebChromeClient(new QuestionChromeClient(this));
		webView.setWebViewClient(new QuestionWebViewClient(this));
	}
	// Exposed to the page's JavaScript as "test"
	public class JsTest {
		private final QuestionDialog dialog;
		public JsTest(QuestionDialog dialog){
			this.dialog=dialog;
			
		}
		/**
		 * Called on the web view's bridge thread, so both steps run on the UI thread: dismisses
		 * first and then asks the activity to reload, so the reload never runs under the open
		 * dialog.
		 */
		@JavascriptInterface
		public void finishActivity() {
			dialog.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismissIfShowing();
					dialog.activity.loadModules();
				}
			});
		}

		
	}
	/**
	 * Checked so that a second call, or a call after the dialog was already closed, does nothing.
	 */
	final void dismissIfShowing() {
		if (this == null)
			return;
		if (this.isShowing()) {
			this.dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initWebView, whose findViewById calls look up views in this layout.
		setContentView(R.layout.fragment_test_bank_layout);
		initWebView();
	}

	

}
