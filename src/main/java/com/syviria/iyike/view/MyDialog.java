/*
 * Dialog that cannot be closed by touching outside. The first constructor also blocks the back
 * key, drops the title and uses a transparent style.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.syviria.iyike.R;

/**
 * 
 * 自定义对话框
 *
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		
		/*
		 * 禁止对话框被点击取消，并且透明背景
		 */
		super(context, R.style.Model_Dialog_Transparent);
		
		Window window = this.getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        //去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	public MyDialog(Context context, int theme) {
		
		super(context, theme);
		
		this.setCanceledOnTouchOutside(false);
	}
}
