/*
 * A dialog that shows a web page in a WebView with a progress bar, plus an ad banner filled from
 * the network. When a connection is present, a worker thread fetches the ad list into mAdLists and
 * posts DATA_GET to mHandler, which fills the banner from the first entry. Clicking the banner
 * either loads its link in the same WebView or opens it with an ACTION_VIEW intent, depending on
 * the ad type. The back image clears the WebView and dismisses the dialog, and any click within
 * 400 ms of the last accepted click is ignored.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Advertising;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 点击网上纸质书 dialog
 */
public class WebsiteViewPhysicalBookDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Message code the worker thread sends to mHandler once the ad fetch has returned.
	 */
	private final int DATA_GET = 1;
	private WebView mWebView = null;
	private ProgressBar mProgressbar = null;
	private String mUrl = null;
	private Context mContext = null;
	private LinearLayout mAdParentView = null;
	private TextView mTitleView = null;
	private TextView mIntroView = null;
	private ImageView mAdImageView = null;
	/**
	 * Time in ms of the last accepted click; starting at 0 lets the first click through the 400 ms
	 * check in onClick.
	 */
	private long mCurrentTime = 0;
	/**
	 * Stays UN_KNOW until an ad arrives, and onClick handles UN_KNOW the same way as WEBSITE.
	 */
	private MXRConstant.AD_TYPE mAdType = MXRConstant.AD_TYPE.UN_KNOW;
	/**
	 * Written by the worker thread and read in mHandler after DATA_GET; null if the fetch returned
	 * nothing.
	 */
	private List<Advertising> mAdLists = null;
	private FinalBitmap mFinalBitmap = null;
	/**
	 * Link of the shown ad; while null or empty, banner clicks do nothing.
	 */
	private String mLink = null;

	public WebsiteViewPhysicalBookDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public WebsiteViewPhysicalBookDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		mContext = context;
		mUrl = url;

		// Window features are requested here because requestWindowFeature must run before
		// setContentView in onCreate.
		Window window = getWindow();
		// 设置窗口动画
		window.setWindowAnimations(R.style.Dialog_Transparent);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back key and outside touches cannot close the dialog, so the back image (dismissDialog)
		// is the only exit.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_physical_book_layout);
		// The application context must be an MXRApplication or this cast fails; the loader must
		// exist before mHandler can display images.
		mFinalBitmap = ((MXRApplication) mContext.getApplicationContext())
				.getFinalBitmap();
		// Views are bound before the fetch starts so mHandler finds the banner views ready.
		initView();
		// 从网络上获取广告
		getAdvertistingData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);

		ImageView btnBack = (ImageView) findViewById(R.id.iv_back);
		btnBack.setOnClickListener(this);

		// A null or empty URL, as with the theme-only constructor, leaves the WebView blank.
		if (!TextUtils.isEmpty(mUrl)) {
			// 加载需要显示的网页
			mWebView.loadUrl(mUrl);
		}
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient());

		mAdParentView = (LinearLayout) findViewById(R.id.ll_advertising_parent);
		mTitleView = (TextView) findViewById(R.id.tv_advertising_title);
		mIntroView = (TextView) findViewById(R.id.tv_advertising_intro);
		mAdImageView = (ImageView) findViewById(R.id.iv_advertising_icon);

		mAdParentView.setOnClickListener(this);
		// Hidden until mHandler gets a non-empty ad list.
		mAdParentView.setVisibility(View.GONE);
	}

	/**
	 * 重写webView的webChromeClient类
	 */
	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// 100 hides the bar; any other value shows it again and updates it, so a new page load
			// brings the bar back.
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

	/**
	 * 重写webViewClient类
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * 从网络上获取广告数据
	 */
	private void getAdvertistingData() {
		ConnectServer server = ConnectServer.getInstance();
		// A null result skips the fetch, so the banner stays hidden.
		NetworkInfo connect = server.checkNetwork(mContext);
		if (connect != null) {
			// The network call runs off the UI thread; its result travels back through mAdLists
			// and the DATA_GET message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mAdLists = ConnectServer.getInstance()
							.getAdvertistingData();
					mHandler.sendEmptyMessage(DATA_GET);
				}
			}).start();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * dialog, and banner updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_GET:

				// Only the first ad is shown; a null or empty list leaves the banner hidden.
				if (mAdLists != null && mAdLists.size() > 0) {
					mAdParentView.setVisibility(View.VISIBLE);

					Advertising bean = mAdLists.get(0);
					mTitleView.setText(bean.getAdvertisingTitle());
					mIntroView.setText(bean.getAdvertisingIntroduction());
					mLink = bean.getAdvertisingLinkData();
					// The background image goes onto the banner layout itself and the icon onto
					// its image view, both through MethodUtil's encode.
					mFinalBitmap.display(mAdParentView, MethodUtil.getInstance()
							.encode(bean.getAdvertisingBackground()));
					mFinalBitmap.display(mAdImageView, MethodUtil.getInstance()
							.encode(bean.getAdvertisingIcon()));
					mAdType = bean.getAdvertisingType();
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public void onClick(View view) {
		// Ignored clicks do not move mCurrentTime: with a click accepted at 1000 ms, one at 1300
		// (diff 300) is dropped and one at 1450 (diff 450) is accepted.
		if ((System.currentTimeMillis() - mCurrentTime) < 400) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if (view != null) {
			switch (view.getId()) {
			case R.id.iv_back:
				dismissDialog();

				break;

			case R.id.ll_advertising_parent:
				if (!TextUtils.isEmpty(mLink)) {
					// WEBSITE and UN_KNOW load the encoded link in this WebView; APP hands the raw
					// link to another activity.
					switch (mAdType) {
					case WEBSITE:
					case UN_KNOW:

						mWebView.loadUrl(MethodUtil.getInstance().encode(mLink));

						break;

					case APP:
						try {
							// If no activity handles the URI, the error is only logged and the
							// dialog stays open.
							Uri uri = Uri.parse(mLink);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);

						} catch (ActivityNotFoundException e) {
							Log.e("Iyike",
									"DeclareActivity ActivityNotFoundException error.");
						} catch (Exception e) {
							Log.e("Iyike",
									"DeclareActivity Exception error.");
						}
						break;

					default:
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 消除dialog
	 */
	private void dismissDialog() {
		// dismiss is only called while the dialog is still showing.
		mWebView.loadUrl("");
		if (isShowing()) {
			dismiss();
		}
	}

}
