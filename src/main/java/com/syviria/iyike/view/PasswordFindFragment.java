/*
 * Collects a phone number for password recovery and, once it matches a mobile-number pattern,
 * hands it to the hosting PasswordFindActivity and asks the SMS SDK for a verification code.
 * onAttach must run before initView, because the SDK is initialised with the activity captured
 * there. A text watcher keeps the confirm and clear buttons in step with whether the field has
 * text. onClick sends all three buttons through one 400 ms tap guard. On a valid number the
 * activity stores it and is told to move to tab 2.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.PasswordFindActivity;
import com.syviria.iyike.util.MethodUtil;

import java.util.regex.Pattern;

/**
 * 找回密码
 *
 */
public class PasswordFindFragment extends Fragment implements View.OnClickListener {

    private PasswordFindActivity mContext = null;
    private Button mButtonConfirm = null;
    private Button mButtonBack = null;
    private Button mButtonDel = null;
    private Pattern mPattern = null;
    private EditText mEditTextPhone = null;
    /**
     * Time of the last accepted click, in milliseconds; because it starts at 0, the first click
     * always passes the guard.
     */
    private long mCurrentTime = 0;
    private Dialog mToastDialog = null;

    private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
    private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to PasswordFindActivity; attaching it to any other activity
        // throws ClassCastException.
        mContext = (PasswordFindActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_passwordtofind, container, false);
        initView(view);

        return view;
    }

    private void initView(View rootView) {
        mButtonConfirm = (Button) rootView.findViewById(R.id.btn_passwordtofind_confirm);
        mButtonBack = (Button) rootView.findViewById(R.id.btn_passwordtofind_back);
        mEditTextPhone = (EditText) rootView.findViewById(R.id.et_passwordtofind_mail);
        mButtonDel = (Button) rootView.findViewById(R.id.btn_tofindpassword_del);

        mButtonConfirm.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonDel.setOnClickListener(this);

        // Uses the activity captured in onAttach, so initView must only run after attachment.
        SMSSDK.initSDK(mContext, APPKEY, APPSECRET);
        // matches() is used, so the whole text must fit: 11 digits made of a 1, then 3, 5, 7 or 8,
        // then nine digits. For example 13812345678 passes, while 12812345678 and 1381234567 fail.
        mPattern = Pattern.compile("1[3578][0-9]{9}");

        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text dims and disables confirm and hides the clear button. Any text, even
                // a single space, enables confirm again, since the format is only checked on
                // click.
                if (TextUtils.isEmpty(editable.toString())) {
                    mButtonDel.setVisibility(View.GONE);
                    mButtonConfirm.setEnabled(false);
                    mButtonConfirm.setAlpha(0.4f);
                } else {
                    mButtonConfirm.setEnabled(true);
                    mButtonConfirm.setAlpha(0.8f);
                    mButtonDel.setVisibility(View.VISIBLE);
                }
            }
        });
        // The watcher only fires on later edits, so the starting state is set here to match an
        // empty field.
        mButtonConfirm.setEnabled(false);
        mButtonConfirm.setAlpha(0.4f);
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Drops clicks that come within 400 ms of the last accepted one, on any of the buttons.
        // With an accepted click at 1000 ms, a tap at 1300 ms is ignored and one at 1400 ms goes
        // through.
        if ((now - mCurrentTime) < 400)
            return;

        mCurrentTime = System.currentTimeMillis();
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_passwordtofind_back:
                    mContext.finish();
                    break;
                case R.id.btn_tofindpassword_del:
                    mEditTextPhone.setText("");
                    // setText("") fires the watcher at once, which sets GONE. This line then
                    // overrides that with INVISIBLE, so the button keeps its layout space.
                    mButtonDel.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_passwordtofind_confirm:
                    // The number is stored on the activity before the code is requested and the
                    // tab switched, and "86" is passed as the country code.
                    if (mPattern.matcher(mEditTextPhone.getText().toString()).matches()) {
                        mContext.setPhoneNumber(mEditTextPhone.getText().toString());
                        SMSSDK.getVerificationCode("86", mEditTextPhone.getText().toString());
                        mContext.setTab(2);
                    } else {
                        // The field is also cleared, which through the watcher disables confirm
                        // again.
                        showToastDialog("手机号码格式不正确");
                        mEditTextPhone.setText("");
                    }
                    break;
            }
        }
    }

    private void showToastDialog(String texts) {
        // Null or empty text shows nothing and leaves mToastDialog unchanged.
        if (!TextUtils.isEmpty(texts))
            mToastDialog = MethodUtil.getInstance().showToast(mContext, texts);
    }

}
