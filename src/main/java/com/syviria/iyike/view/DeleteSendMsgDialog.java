/*
 * Asks the user to confirm removing a sent message: the activity and list position captured at
 * construction are held until the confirm button hands that position back to the activity's
 * deleteSentMsg, and either button then closes the dialog.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.TeacherReceivedMsgActivity;

/**
 * @Description: 删除已发件对话框
 */
public class DeleteSendMsgDialog extends Dialog implements View.OnClickListener{
	
	private TeacherReceivedMsgActivity mContext = null;
	private int mPosition;
	
	public DeleteSendMsgDialog(TeacherReceivedMsgActivity context, int position) {
		super(context, R.style.Model_Dialog_Transparent);
		
		mContext = context;
		Window wd = getWindow();
		wd.setWindowAnimations(R.style.Model_Dialog_Transparent);
		
		// Window features are requested here, before onCreate calls setContentView, because
		// requestWindowFeature must come before content is set; touching outside and pressing back
		// do not close the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		mPosition = position;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_msg_layout);
        initView();
		
	}

	private void initView(){
		View btnConfirm = findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		View btnCancel = findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismissDialog();
				break;
			case R.id.btn_confirm:
				// The activity is called before the dialog is dismissed, with the same position
				// given at construction.
				mContext.deleteSentMsg(mPosition);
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
