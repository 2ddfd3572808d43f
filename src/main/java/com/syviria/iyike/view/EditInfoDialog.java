/*
 * Alert dialog with one text field that edits either a class's name or its invite password.
 * Confirm reads the text into mValue and sends it through ServerClassManager.modifyClassInfo, with
 * this dialog as the listener. On success the detail activity gets mValue on the UI thread; on
 * failure it gets the error message. The context must be a ClassManageDetailActivity, because the
 * constructor casts it.
 */
package com.syviria.iyike.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.ClassManageDetailActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.util.ServerClassManager;
import com.syviria.iyike.util.ServerClassManager.IClassModifyServerListener;

/**
 * Edits a class's name (field 7) or invite password (field 8) on the server, then shows the new
 * value on the detail screen.
 */
public class EditInfoDialog extends AlertDialog implements DialogInterface.OnClickListener, IClassModifyServerListener {
	private ClassManageDetailActivity mActivity;
	private EditText mEdit;
	private String mClassId;
	private int mField;
	private String mValue;

	public EditInfoDialog(Context context, String initialValue, String classId, int field) {
		super(context);
		mActivity = (ClassManageDetailActivity) context;
		mClassId = classId;
		mField = field;
		mEdit = new EditText(context);
		mEdit.setText(initialValue);
		// Any field other than 7 counts as the invite password, both for the title and for the
		// modify type sent.
		setTitle(field == 7 ? R.string.cls_name : R.string.invite_psw);
		setView(mEdit);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_message), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// mValue is kept so the success callback can show exactly the text that was sent.
		mValue = mEdit.getText().toString();
		ServerClassManager.getInstance().modifyClassInfo(UserSession.getInstance(mActivity).getUserId(), mClassId,
				mField == 7 ? MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME : MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW, mValue, this);
	}

	@Override
	public void onModifyClsInfoCompleted() {
		// runOnUiThread lets the activity update its views whichever thread the callback runs on.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.updateEditedField(mValue);
			}
		});
	}

	@Override
	public void onModifyClsInfoFailed(String errorMsg) {
		mActivity.onEditFailed(errorMsg);
	}
}
