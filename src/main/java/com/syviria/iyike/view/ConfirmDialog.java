/*
 * Thin wrapper over DialogCtrlView that passes the message resource to setContent and the button
 * listener to setOnBtnClickListener.
 */
package com.syviria.iyike.view;

import android.content.Context;

import com.syviria.iyike.model.IDialogCtrlListener;

/**
 * Confirm/cancel dialog; call setMessage and setOnConfirmListener after show().
 */
public class ConfirmDialog extends DialogCtrlView {

	public ConfirmDialog(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		setContent(resId);
	}

	public void setOnConfirmListener(IDialogCtrlListener listener) {
		setOnBtnClickListener(listener);
	}
}
