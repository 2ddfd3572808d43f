package com.syviria.iyike.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.syviria.iyike.R;

/**
 * A pushed message: title, text and a tip line, closed with OK.
 */
public class MessageDialog extends AlertDialog {

	public MessageDialog(Context context, String title, String content, String tips) {
		super(context);
		setTitle(title);
		setMessage(TextUtils.isEmpty(tips) ? content : content + "\n" + tips);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (DialogInterface.OnClickListener) null);
	}
}
