/*
 * Shows a confirm/cancel dialog over a SendMessageActivity. Confirm closes the dialog and finishes
 * the activity, which drops the draft; cancel only closes the dialog.
 */
package com.syviria.iyike.view;

import android.os.Bundle;
import android.view.View;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.SendMessageActivity;

/**
 * 放弃编辑对话框: confirm drops the draft and closes the editor.
 */
public class CancelDeleteDialog extends MyDialog implements View.OnClickListener {

	private SendMessageActivity mContext = null;

	public CancelDeleteDialog(SendMessageActivity context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel_editor_layout);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before finish() for both buttons, so its window is not left
		// attached to a finishing activity.
		dismiss();
		if (v.getId() == R.id.btn_confirm) {
			mContext.finish();
		}
	}
}
