package com.syviria.iyike.view;

import android.content.Context;

/**
 * The dialog the menu shows on Back: asks whether to leave the app.
 */
public class LoadingDialog extends ExitAppDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
