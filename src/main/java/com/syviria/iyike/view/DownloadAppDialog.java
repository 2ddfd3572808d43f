/*
 * Offers to download a new app version. The URL given at construction is held until the confirm
 * button starts UpdateService with it, tagging which activity started the service, while cancel
 * just closes the dialog. Touching outside and pressing back do not close it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.SettingActivity;
import com.syviria.iyike.service.UpdateService;

/**
 * @Description: 新版本下载界面对话框
 */
public class DownloadAppDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext = null;
	private TextView mContentView = null;
	private String mURL = null;
	
	/**
	 * Values put in the "startActivity" extra: 0 when the context is a MainManageActivity, 1 when
	 * it is a SettingActivity.
	 */
	private final int MAINMANAGE_ACTIVITY = 0;
	private final int SETTING_ACTIVITY = 1;

	public DownloadAppDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public DownloadAppDialog(Context context, String url) {
		super(context, R.style.Model_Dialog_Transparent);
		
		mContext = context;
		mURL = url;
        Window wd = getWindow();
        wd.setWindowAnimations(R.style.Model_Dialog_Transparent);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_app_layout);
        initView();
    }
	
	private void initView() {
		View confirmBtn = findViewById(R.id.btn_confirm);
		View cancelBtn = findViewById(R.id.btn_cancel);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// The message text is fixed to the new_app string; the URL is not shown to the user.
		mContentView = (TextView) findViewById(R.id.tv_content);
		mContentView.setText(R.string.new_app);
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			switch (v.getId()) {
			case R.id.btn_confirm:
				// Dismissing only closes the dialog's window, so mContext is still used afterwards
				// to build the intent and start the service.
				dismissDialog();
				//启动更新服务
				final Intent intentStartService = new Intent(mContext, UpdateService.class);
				intentStartService.putExtra("url", mURL);
				//标记启动更新服务的Activity
				if (mContext instanceof MainManageActivity) {
					intentStartService.putExtra("startActivity", MAINMANAGE_ACTIVITY);
				} else if (mContext instanceof SettingActivity) {
					intentStartService.putExtra("startActivity", SETTING_ACTIVITY);
				}
				mContext.startService(intentStartService);
				break;

			case R.id.btn_cancel:
				dismissDialog();
				break;
			}
		}
	}
	
	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

}
