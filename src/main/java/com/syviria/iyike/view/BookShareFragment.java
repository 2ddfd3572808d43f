/*
 * Shows a web page from SHARE_URL in a WebView with a progress bar, and offers a share popup
 * anchored to a share icon. A click on the icon builds the popup once. Its two entries hand a
 * share request to ARUtil with this fragment as the listener, so the outcome comes back through
 * onComplete, onError or onCancel. Those callbacks check the stop flag kept by onStart and onStop
 * and post their UI work onto the share icon's view queue. The page is reloaded whenever the
 * fragment is shown again after being hidden.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.util.ARUtil;

import java.util.HashMap;

public class BookShareFragment extends Fragment implements View.OnClickListener,PlatformActionListener {

    private long mCurrentTime = 0;

    private MainManageActivity mContext = null;

    private WebView mWebView = null;

    private ProgressBar mProgressbar = null;

    private final String SHARE_URL = "http://share.example/page1.html";

    private PopupWindow mPopupWindow = null;

    private View mShareView = null;

    private View mShareParentView = null;

    private boolean mIsActivityStop = false;


    public BookShareFragment(){}

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a MainManageActivity, which supplies the dialog and
        // toast helpers used by the share callbacks; any other host throws ClassCastException.
        this.mContext = (MainManageActivity) activity;
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is inflated and initView
        // does not run.
        if(container == null){
            return null;
        }

        View contentView = inflater.inflate(R.layout.fragment_bookshare, container, false);

        initView(contentView);

        return contentView;
    }

    private void initView(View parentView){
        mWebView = (WebView)parentView.findViewById(R.id.webView);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.getSettings().setDomStorageEnabled(true);

        mProgressbar = (ProgressBar)parentView.findViewById(R.id.website_progress);

        mWebView.loadUrl(SHARE_URL);

        mWebView.setWebChromeClient(new CustomWebChromeClient());

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser; this subclass only defers to the default error handling.
        mWebView.setWebViewClient(new CustomWebViewClient() );

        mShareView = parentView.findViewById(R.id.iv_share);

        mShareView.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onHiddenChanged(boolean hidden){
        if(hidden){
            
            //隐藏的时候加载空数据
            mWebView.loadUrl("");
        }else{

            // Showing the fragment again reloads SHARE_URL, so the page starts fresh each time it
            // becomes visible.
            mWebView.loadUrl(SHARE_URL);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // The popup is dismissed along with the view so it does not stay on screen after its
        // anchor icon is gone.
        dismissPopupWindow();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        // Clicks within 400 ms of the last accepted one are dropped. For example, after a click
        // accepted at 1000, a click at 1300 is ignored (300 < 400), while one at 1450 is handled
        // and becomes the new reference. The share icon and both popup entries share this
        // listener, so they share the guard.
        if(System.currentTimeMillis() - mCurrentTime < 400){
            return;
        }

        mCurrentTime = System.currentTimeMillis();

        if(view == null){

            return;
        }

        switch (view.getId()){
            case R.id.iv_share:
                initShare();
                break;
            case R.id.ll_share_wechat:
                // Each platform entry starts a share with this fragment as its
                // PlatformActionListener and closes the popup right away.
                ARUtil.getInstance().shareWechat(mContext, this, "", "");
                dismissPopupWindow();
                break;
            case R.id.ll_share_qmoments:
                ARUtil.getInstance().shareQMoments(mContext, this, "", "");
                dismissPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * The first call inflates the popup content and builds the window. Later calls reuse that
     * content: they dismiss any showing popup and show the existing window again below the share
     * icon, or build it if it does not exist yet.
     */
    private void initShare(){
        if(mShareParentView == null){
            mShareParentView = LayoutInflater.from(mContext).inflate(R.layout.share_listview, null);

            addShare();

        }else {
            dismissPopupWindow();

            if(mPopupWindow == null){
                addShare();

            }else {
                mPopupWindow.showAsDropDown(mShareView);
            }
        }
    }

    private void addShare(){
        int widthParams = (int) getResources().getDimension(R.dimen.share_bg_width);
        int heightParams = (int) getResources().getDimension(R.dimen.category_download_bg_height);

        dismissPopupWindow();
        // A new window replaces mPopupWindow on each call, and the old one is dismissed first so
        // it is not left showing. Focusable and outside-touchable let a tap outside close it, and
        // the background drawable is set alongside so outside touches are delivered.
        mPopupWindow = new PopupWindow(mShareParentView, widthParams, heightParams);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mShareView);
        }

        View wechatView = mShareParentView.findViewById(R.id.ll_share_wechat);
        View qmomentsView = mShareParentView.findViewById(R.id.ll_share_qmoments);


        // The entry listeners point back at this fragment, so their clicks reach the platform
        // cases in onClick.
        wechatView.setOnClickListener(this);
        qmomentsView.setOnClickListener(this);

    }

    /**
     * Does nothing when the popup was never built or is not showing, so callers need no checks of
     * their own.
     */
    private void dismissPopupWindow(){
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onStart() {
        // The share callbacks read this flag to decide whether to update the UI.
        mIsActivityStop = false;

        super.onStart();
    }

    @Override
    public void onStop() {
        mIsActivityStop = true;

        super.onStop();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // The UI is updated only while the fragment is started, except that WeChat results are
        // handled even after onStop. The work is posted through mShareView so it runs on the UI
        // thread whichever thread delivers the callback.
        if(!mIsActivityStop || Wechat.NAME.equals(platform.getName())) {
            mShareView.post(new Runnable() {

                public void run() {
                    mContext.dismissDialog();
                }
            });
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        if (!mIsActivityStop || Wechat.NAME.equals(platform.getName())) {
            mShareView.post(new Runnable() {

                @Override
                public void run() {
                    mContext.showToast(getString(R.string.shared_success));
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (!mIsActivityStop || Wechat.NAME.equals(platform.getName())) {
            mShareView.post(new Runnable() {

                @Override
                public void run() {
                    mContext.showToast(getString(R.string.shared_error));
                }
            });
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            // A value of 100 hides the bar. Any lower value shows the bar again if it was hidden
            // and sets its progress, so a later page load at 40 brings the bar back showing 40.
            if (newProgress==100){
                mProgressbar.setVisibility(View.GONE);
            }else {
                if (mProgressbar.getVisibility() == View.GONE) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }
                mProgressbar.setProgress(newProgress);
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

        }
    }
}
