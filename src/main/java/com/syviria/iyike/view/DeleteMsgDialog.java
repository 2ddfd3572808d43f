/*
 * Confirmation dialog for deleting one pushed message: the position given at construction is
 * passed to MessagePushActivity.deleteMsg when confirm is pressed. Back and outside touches do not
 * close it, so only its two buttons dismiss it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MessagePushActivity;

public class DeleteMsgDialog extends Dialog implements View.OnClickListener {
	private MessagePushActivity mContext = null;//加载代码的上下文
	private int mPosition;
	public DeleteMsgDialog(MessagePushActivity context, int position) {
		super(context,R.style.Model_Dialog_Transparent);
		mContext = context;
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		// The no-title feature must be requested before onCreate sets the content view, which is
		// why it is done here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Together with setCancelable(false), only the confirm or cancel button can close the
		// dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		// Row index handed back to the activity unchanged on confirmation.
		mPosition=position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_delete_msg_layout);
		initView();
	}

	// 初始化视图
	private void initView() {
		View confirmBtn = findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);

		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismissDialog();
				break;
			case R.id.btn_confirm:
				//确认删除消息
				mContext.deleteMsg(mPosition);
				dismissDialog();
				break;
			default:
				break;
			}
		}
	}
	
	//关闭弹出框
	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
	
}
