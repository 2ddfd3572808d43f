/*
 * Asks the user to confirm leaving the app. Confirm sets the global exit flag, releases the
 * download manager, finishes the host activity, clears the application's avatar-changed flag and
 * closes the dialog. Cancel only closes it. The confirm path casts the context to Activity, so the
 * dialog must be built with one.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

/**
 * 退出应用程序对话框
 * 
 */
public class ExitAppDialog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext = null;

    /**
     * Dialog构造函数
     * 
     * @param context
     *            上下文
     */
    public ExitAppDialog(Context context) {
        // Uses the transparent style for both the theme and the window animations. This dialog
        // cannot be closed by the back key or by touching outside, so the user must pick a button.
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Dialog构造函数
     * 
     * @param context
     *            上下文
     * @param theme
     *            主题
     */
    public ExitAppDialog(Context context, int theme) {
        // Unlike the one-argument constructor, this one keeps the theme's defaults for title,
        // animations and cancelling.
        super(context, theme);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView can find the buttons.
        setContentView(R.layout.dialog_exit_app_layout);
        initView();
    }

    private void initView() {
        View confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        View cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_confirm:
            // The exit flag is set before the activity finishes, so code that reads it sees the
            // app as exiting.
            MXRConstant.exist = true;
            MXRDownloadManager.getInstance(mContext).release();
            ((Activity) mContext).finish();
            // 将头像修改标志位改为false
            ((MXRApplication) ((Activity) mContext).getApplication()).setUserAvatarChanged(false);
            dismissDialog();
            break;

        case R.id.btn_cancel:
            dismissDialog();
            break;

        default:
            break;
        }
    }

    private void dismissDialog() {
        // Dismissing only when showing avoids acting on a dialog that is already closed.
        if (ExitAppDialog.this.isShowing()) {
            ExitAppDialog.this.dismiss();
        }
    }

}
