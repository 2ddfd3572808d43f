/*
 * Shows a declaration web page in a WebView together with one advertising banner that is loaded in
 * the background. onCreate sets up the views through initView and then calls getAdvertistingData.
 * That method starts a worker thread which replaces mAdLists and posts DATA_GET to mHandler. The
 * handler fills the banner from the first entry and stores that entry's link and type. A later tap
 * on the banner opens the link, either through an ACTION_VIEW intent or inside the WebView. When
 * there is no network, a toast dialog is shown instead, and onDestroy dismisses it.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Advertising;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeclareActivity extends Activity implements View.OnClickListener{

    /**
     * The worker thread replaces this list as a whole, and the handler reads only its first entry.
     */
    private List<Advertising> mAdLists = null;
    private FinalBitmap       mFinalBitmap = null;
    /**
     * Stays null until DATA_GET has been handled with a non-empty list, and banner taps are
     * ignored while it is empty.
     */
    private String            mLink = null;

    private WebView           mWebView = null;

    private LinearLayout      mAdParentView = null;
    private TextView          mTitleView = null;
    private TextView          mIntroView = null;
    private ImageView         mAdImageView = null;
    /**
     * Time of the last accepted click, used for the 400 ms debounce in onClick.
     */
    private long              mCurrentTime = 0;

    private final int DATA_GET = 0x01;
    /**
     * Selects how onClick opens mLink and is set from the first advertising entry.
     */
    private MXRConstant.AD_TYPE mAdType = MXRConstant.AD_TYPE.UN_KNOW;
    private Dialog            mCurrentDialog = null;
    /**
     * 获取到数据的回调
     */
    private Handler mHandler = new Handler(){

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case DATA_GET:
                    // A null result from the server or an empty list leaves the banner hidden, as
                    // initView left it.
                    if (mAdLists != null && mAdLists.size() > 0) {
                        mAdParentView.setVisibility(View.VISIBLE);
                        Advertising ad = mAdLists.get(0);
                        mTitleView.setText(ad.getAdvertisingTitle());
                        mIntroView.setText(ad.getAdvertisingIntroduction());
                        mLink = ad.getAdvertisingLinkData();
                        // Both image URLs go through MethodUtil encode before FinalBitmap loads
                        // them, and the background image is drawn on the banner layout itself.
                        mFinalBitmap.display(mAdParentView, MethodUtil.getInstance().encode(ad.getAdvertisingBackground()));
                        mFinalBitmap.display(mAdImageView, MethodUtil.getInstance().encode(ad.getAdvertisingIcon()));
                        mAdType = ad.getAdvertisingType();
                    }
                    break;
            }
        }

    };

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare_layout);
        MXRApplication application = (MXRApplication) getApplication();
        mFinalBitmap = application.getFinalBitmap();
        initView();
        getAdvertistingData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mAdParentView = (LinearLayout) findViewById(R.id.ll_advertising_parent);
        mTitleView = (TextView) findViewById(R.id.tv_advertising_title);
        mIntroView = (TextView) findViewById(R.id.tv_advertising_intro);
        mAdImageView = (ImageView) findViewById(R.id.iv_advertising_icon);
        mAdParentView.setOnClickListener(this);
        // Kept hidden until the handler has an advertising entry to show, so no empty banner
        // appears.
        mAdParentView.setVisibility(View.GONE);

        final View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        // Gives the handler a non-null list before the worker thread replaces it.
        mAdLists = new ArrayList<Advertising>();

        mWebView = (WebView)findViewById(R.id.webview_declare);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        //启用html本地存储
        mWebView.getSettings().setDomStorageEnabled(true);

        //载入资源
        mWebView.loadUrl("http://www.declare.example:2632/Pages/shengming.html");

        //再webView中打开链接，而不是调用系统的某个浏览器。
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    private void getAdvertistingData() {
        // A null NetworkInfo is treated as offline, so no request is started.
        NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
        if (info != null) {
            new Thread(new Runnable(){

                @Override
                public void run() {
                    // The server call runs off the main thread, and the message is sent only after
                    // the assignment, so the handler sees the new list.
                    mAdLists = ConnectServer.getInstance().getAdvertistingData();
                    mHandler.sendEmptyMessage(DATA_GET);
                }

            }).start();
        } else {
            showToastDialog(getString(R.string.network_error));
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Drops clicks that come within 400 ms of the last accepted one, and only accepted clicks
        // update the time; for example, taps at 1000, 1300 and 1450 ms give accepted, ignored,
        // accepted.
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }

        mCurrentTime = System.currentTimeMillis();

        if (v == null) {
            return;
        }

        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_advertising_parent:
                if(!TextUtils.isEmpty(mLink)){
                    // APP passes the raw link to whatever activity handles ACTION_VIEW, while
                    // WEBSITE and UN_KNOW load the encoded link in this WebView.
                    switch(mAdType){
                        case APP:
                            try {
                                Uri uri = Uri.parse(mLink);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                this.startActivity(it);
                            } catch(ActivityNotFoundException e) {
                                Log.e("Iyike", "DeclareActivity ActivityNotFoundException error.");
                            } catch(Exception e) {
                                Log.e("Iyike", "DeclareActivity Exception error.");
                            }
                            break;
                        case WEBSITE:
                        case UN_KNOW: 
                            mWebView.loadUrl(MethodUtil.getInstance().encode(mLink));
                            break;
                    }
                }
                break;
        }
    }

    private class CustomWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Loading each requested URL in the same view and returning true keeps navigation
            // inside this WebView.
            view.loadUrl(url);//返回true
            return true;
        }
    }

    @Override
    protected void onResume() {
        // The analytics session is opened here and closed in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any toast dialog before the activity is torn down, so the dialog does not
        // outlive its window.
        dismissDialog();
        super.onDestroy();
    }

    private void showToastDialog(String value){
        if (!TextUtils.isEmpty(value)) {
            // Any earlier toast is dismissed first, so only one dialog is tracked in
            // mCurrentDialog.
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, value);
        }
    }

    private void dismissDialog(){
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }
}
