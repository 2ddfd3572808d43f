/*
 * Shows an untitled, non-cancelable loading dialog whose message cycles through one, two and three
 * dots. onCreate sets the layout and starts a Timer that fires right away and then every 500 ms.
 * Each tick on the timer thread advances mIndex and posts the text change to the TextView. onStop
 * cancels the timer, so the animation stops then.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.syviria.iyike.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在加载资源Dialog
 * 
 */
public class BookUnzipDialog extends Dialog {
    private TextView mContentView = null;
    /**
     * Cycles 1, 2, 3; the tick for 3 wraps it back to 1.
     */
    private int mIndex = 1;
    private Context mContext = null;
    private Timer mTimer = null;
    
    public BookUnzipDialog(Context context) {
        // The dialog theme and the window animations both use the same style.
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);

        // The title must be removed before content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Neither the back key nor an outside touch closes the dialog, so the caller must dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * This constructor keeps the Dialog defaults for title and cancelling.
     */
    public BookUnzipDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_book_unzip_layout);

        initView();
    }

    private void initView() {
        mContentView = (TextView) findViewById(R.id.tv_title);
        
        // 每500毫秒循环显示一到三个点
        mTimer = new Timer();
        // The ticks produce ".", ".." and "..." in turn, each padded with spaces to four
        // characters, then repeat.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                switch (mIndex) {
                case 1:
                    mIndex++;
                    // TimerTask runs on a background thread, so setText is posted to the view's
                    // thread.
                    mContentView.post(new Runnable(){
                        public void run() {
                            mContentView.setText(mContext.getString(R.string.resource_loading_message,".   "));
                        }});
                    break;
                    
                case 2:
                    mIndex++;
                    mContentView.post(new Runnable(){
                        public void run() {
                            mContentView.setText(mContext.getString(R.string.resource_loading_message,"..  "));
                        }});
                    break;
                    
                case 3:
                    mIndex = 1;
                    mContentView.post(new Runnable(){
                        public void run() {
                            mContentView.setText(mContext.getString(R.string.resource_loading_message,"... "));
                        }});
                    break;

                default:
                    break;
                }
            }
        }, 0, 500);
    }
    
    @Override
    protected void onStop() {
        // A cancelled Timer cannot be reused; clearing the field avoids a second cancel.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        super.onStop();
    }
}
