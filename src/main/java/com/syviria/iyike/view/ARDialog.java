package com.syviria.iyike.view;

import android.content.Context;

/**
 * Plain container dialog of the AR screen; the caller sets its content.
 */
public class ARDialog extends MyDialog {

	public ARDialog(Context context) {
		super(context);
	}
}
