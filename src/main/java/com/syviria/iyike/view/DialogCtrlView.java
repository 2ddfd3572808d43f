/*
 * Generic confirm/cancel dialog with a text tip. A caller builds it, may register an
 * IDialogCtrlListener, and once the dialog is created may set the tip text; each button click
 * notifies the listener, if any, and then closes the dialog. Touching outside and pressing back do
 * not close it, so the two buttons are how the user leaves it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.IDialogCtrlListener;

/**
 * @Description: 对话框
 */
public class DialogCtrlView extends Dialog implements View.OnClickListener {
	
	private IDialogCtrlListener mDialogCtrlListener = null;
	private Context mContext = null;
	private TextView mTxtTip = null;
	
	public DialogCtrlView(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		
		mContext = context;
		
		Window wd = getWindow();
        wd.setWindowAnimations(R.style.Model_Dialog_Transparent);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ctrl_layout);
        initView();
    }
	
	private void initView() {
		mTxtTip = (TextView) findViewById(R.id.txt_tip);
		View btnTrue = findViewById(R.id.btn_confirm);
		View btnFalse = findViewById(R.id.btn_cancel);
		btnTrue.setOnClickListener(this);
		btnFalse.setOnClickListener(this);
	}

	/**
	 * mTxtTip is only assigned in initView during onCreate, so this must be called after the
	 * dialog has been created; before that the field is still null.
	 */
	public void setContent(int dialogCtrlContentRes) {
		mTxtTip.setText(dialogCtrlContentRes);
	}
	
    public void setOnBtnClickListener(IDialogCtrlListener dialogCtrlListener) {
    	mDialogCtrlListener = dialogCtrlListener;
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.btn_cancel:
				// With no listener registered, either button only closes the dialog.
				if(mDialogCtrlListener != null){
					mDialogCtrlListener.onDialogBtnCancelClick();
				}
				dismissDialog();
				break;
			case R.id.btn_confirm:
				if(mDialogCtrlListener != null){
					mDialogCtrlListener.onDialogBtnTrueClick();
				}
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
