/*
 * Shows a non-cancelable dialog where the user types a website link. Confirming hands a non-empty
 * link to the hosting MXRARActivity through addCustomButton, and an empty one shows an error toast
 * instead. Both buttons then close the dialog, and nothing about the link is checked beyond
 * emptiness.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.util.MethodUtil;

public class WebsiteCaptureDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private EditText mLink = null;

    /**
     * This constructor only sets the theme; it skips the title removal and the non-cancelable
     * setup done by the other constructor.
     */
    public WebsiteCaptureDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public WebsiteCaptureDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_website_capture_layout);
        initView();
    }

    private void initView() {
        View confirmView = findViewById(R.id.btn_confirm);
        View cancelView = findViewById(R.id.btn_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        mLink = (EditText)findViewById(R.id.et_add_website);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    String url = mLink.getText().toString();

                    if (TextUtils.isEmpty(url)) {
                        MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.error_link));
                    } else {
                        // The link is passed on only when the host is MXRARActivity; with any
                        // other context it is dropped without notice.
                        if (mContext instanceof MXRARActivity) {
                            ((MXRARActivity)mContext).addCustomButton(url,4);
                        }
                    }

                    // The dialog closes after confirm even when the link was empty, so the user
                    // has to reopen it to try again.
                    dismissDialog();
                    break;
                case R.id.btn_cancel:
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
