/*
 * Collects a new password and its confirmation, then submits either a registration or a password
 * reset, depending on whether the host is a RegisterActivity or a PasswordFindActivity. Two
 * TextChangedListeners keep a bit mask in mFilledFields, and the finish button is enabled only
 * while both fields hold text. A click on finish checks the length (6 to 40) and that the two
 * entries match. It then shows a progress dialog and calls register(), which runs the server call
 * on a new thread and posts the resulting User to mHandler. The handler closes the dialogs, shows
 * the outcome and, on success, stores the user locally or schedules the activity to close.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.PasswordFindActivity;
import com.syviria.iyike.activity.RegisterActivity;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

/**********************************************************************************
 * @Class: RegisterFinishFragment
 * @Description: (注册页完成按钮)
 ***********************************************************************************/
public class RegisterFinishFragment extends Fragment implements View.OnClickListener {
    // 返回按钮
    private Button                     mButtonBack              = null;
    // 注册完成按钮
    private Button                     mButtonFinish            = null;
    // 密码框
    private EditText                   mEditTextPassword        = null;
    // 密码确认框
    private EditText                   mEditTextConfirmPassword = null;
    // 标题
    private TextView                   mTextViewTitle           = null;
    // 验证成功
    private TextView                   mTextViewCheck           = null;
    // 是否可以注册的标记+1是密码，+2是确认密码，以此为依据
    private int                        mFilledFields            = 0;
    // Activity的context
    private Activity                   mContext                 = null;
    // 显示正在注册的Dialog
    private Dialog                     mCurrentDialog           = null;
    // 显示Toast的Dialog
    private Dialog                     mToastDialog             = null;
    // 判定是否可以点击注册完成的标记
    private final int                  LOGIN_PASSWORD           = 1;
    /**
     * Bit values for the mask: the password field owns bit 1 and the confirmation field owns bit
     * 2.
     */
    private final int                  LOGIN_CONFIRMPASSWORD    = 2;
    /**
     * Equals LOGIN_PASSWORD | LOGIN_CONFIRMPASSWORD (1 | 2 = 3), so the mask reaches it only when
     * both fields are non-empty.
     */
    private final int                  REGISTER_ENABLED         = 3;
    /**
     * Created without an explicit Looper, so it runs on the Looper of the thread that constructs
     * the fragment; register() relies on this to get the worker thread's result back onto that
     * thread.
     */
    private Handler                    mHandler                 = new Handler() {
                                                                    @Override
                                                                    public void handleMessage(Message msg) {
                                                                        // A Message with a null obj means the worker thread
                                                                        // produced no User; that case falls to the "网络异常"
                                                                        // branch below.
                                                                        if (null != msg) {
                                                                            User user = (User) msg.obj;
                                                                            // A positive back code is treated as a server-side
                                                                            // rejection and its error text is shown; zero or
                                                                            // negative counts as success.
                                                                            if (null != user) {
                                                                                // 服务器返回错误
                                                                                if (0 < user.getUserBackCode()) {
                                                                                    // 关闭Toast
                                                                                    dismissToastDialog();
                                                                                    // 关闭Dialog
                                                                                    dismissDialog();
                                                                                    // 弹出不能进行注册Toast的Dialog
                                                                                    showToastDialog(user.getErrorMsg());
                                                                                }
                                                                                else {
                                                                                    // 注册队列
                                                                                    if (mContext instanceof RegisterActivity) {
                                                                                        // Toast and progress dialogs are closed before the
                                                                                        // success toast is shown, so the toast field ends up
                                                                                        // holding only the newest dialog.
                                                                                        dismissToastDialog();
                                                                                        dismissDialog();
                                                                                        showToastDialog(mContext.getString(R.string.register_succeed_message));
                                                                                        // 把用户的信息存入数据库
                                                                                        user.setLogin(true);
                                                                                        // The user is inserted only when no local row exists
                                                                                        // for this user ID, so a repeated registration does
                                                                                        // not add a duplicate record.
                                                                                        MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
                                                                                        boolean isUserExist = dbManager.isUserExist(user.getUserID());
                                                                                        if (!isUserExist) {
                                                                                            // Account, type, nickname and real name come from
                                                                                            // the hosting RegisterActivity; the password is
                                                                                            // taken from this fragment's own field.
                                                                                            user.setAccount(((RegisterActivity) mContext).getPhoneNumber());
                                                                                            user.setAccountType(((RegisterActivity) mContext).getAccountType());
                                                                                            user.setPsw(getEditText(mEditTextPassword));
                                                                                            user.setNickName(((RegisterActivity) mContext).getNickName());
                                                                                            user.setRealName(((RegisterActivity) mContext).getRealName());
                                                                                            dbManager.addUserMainInfo(user);
                                                                                        }
                                                                                        ((RegisterActivity) mContext).goManageActivity();
                                                                                        // RESULT_OK is set before finish() so that whatever
                                                                                        // started the registration sees success.
                                                                                        mContext.setResult(Activity.RESULT_OK);
                                                                                        mContext.finish();
                                                                                    }
                                                                                    // 如果是重置密码
                                                                                    if (mContext instanceof PasswordFindActivity) {
                                                                                        dismissToastDialog();
                                                                                        dismissDialog();
                                                                                        showToastDialog("重置密码成功，请重新登录");
                                                                                        // Posted on this same handler with a delay of 2000
                                                                                        // ms, so the success toast stays visible before the
                                                                                        // activity closes.
                                                                                        postDelayed(new Runnable() {
                                                                                            public void run() {
                                                                                                mContext.finish();
                                                                                            }
                                                                                        }, 2000L);
                                                                                    }
                                                                                }
                                                                            }
                                                                            else {
                                                                                // The error toast is shown first and the progress
                                                                                // dialog is closed afterwards; mToastDialog is
                                                                                // replaced by the new dialog.
                                                                                showToastDialog("网络异常");
                                                                                dismissDialog();
                                                                            }
                                                                        }
                                                                    }
                                                                };
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity context) {
        // The host reference is stored before super.onAttach; every later branch decides between
        // registration and reset by its runtime type.
        mContext = context;
        super.onAttach(context);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment returns a null view, and initView/setListener are
        // skipped, so the field views stay null.
        View layout = null;
        if (null == container) {
            return layout;
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        layout = inflater.inflate(R.layout.fragment_register_finish_layout, container, false);
        initView(layout);
        setListener();
        return layout;
    }
    
    /**
     * 
     * @Function: initView()
     * @Function Description: (初始化相关数据)
     * @param view
     */
    private void initView(View view) {
        mTextViewTitle = (TextView) view.findViewById(R.id.tv_reset_password);
        mTextViewCheck = (TextView) view.findViewById(R.id.tv_check_success);
        mButtonBack = (Button) view.findViewById(R.id.btn_register_finish_back);
        mButtonFinish = (Button) view.findViewById(R.id.btn_reset_password);
        mEditTextPassword = (EditText) view.findViewById(R.id.et_reset_password);
        mEditTextConfirmPassword = (EditText) view.findViewById(R.id.et_reset_confirmpassword);
        // The button starts at the dimmed alpha that afterTextChanged uses for the disabled state.
        mButtonFinish.setAlpha(0.4f);
    }
    
    /**
     * 
     * @Function: setListener()
     * @Function Description: (设定相关监听)
     */
    private void setListener() {
        // In reset mode the same layout is reused, with a different title and the
        // verification-success text hidden.
        if (mContext instanceof PasswordFindActivity) {
            mTextViewTitle.setText("重置密码");
            mTextViewCheck.setVisibility(View.GONE);
        }
        mButtonBack.setOnClickListener(this);
        mButtonFinish.setOnClickListener(this);
        // Each watcher is tagged with the bit it owns in mFilledFields.
        mEditTextPassword.addTextChangedListener(new TextChangedListener(LOGIN_PASSWORD));
        mEditTextConfirmPassword.addTextChangedListener(new TextChangedListener(LOGIN_CONFIRMPASSWORD));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Back and finish are the only handled ids; any other view falls through to default.
        switch (v.getId()) {
        // 返回上一级
            case R.id.btn_register_finish_back:
                // 如果是注册
                if (mContext instanceof RegisterActivity) {
                    ((RegisterActivity) mContext).setTab(2);
                }
                // 如果是重置密码
                if (mContext instanceof PasswordFindActivity) {
                    ((PasswordFindActivity) mContext).setTab(2);
                }
                // Both hosts are sent to their tab 2 on back.
                break;
            // 完成开始注册（或者开始为注册的用户重置密码）
            case R.id.btn_reset_password:
                // 判断是否符合密码规则
                String password = mEditTextPassword.getText().toString();
                // The checks run in order: too short, then too long, then mismatch. For example,
                // "abc12" (5 chars) fails here, clears the password field and stops the
                // submission.
                if (password.length() < 6) {
                    showToastDialog("密码长度至少为6位");
                    mEditTextPassword.setText("");
                    mEditTextPassword.requestFocus();
                    break;
                }
                // For example, a 41-character entry fails here, and the password field is cleared
                // in the same way.
                if (password.length() > 40) {
                    showToastDialog("密码长度至多为40位");
                    mEditTextPassword.setText("");
                    mEditTextPassword.requestFocus();
                    break;
                }
                // 判断密码和确认密码是否相同
                String passwordConfirm = mEditTextConfirmPassword.getText().toString();
                // On a mismatch only the confirmation field is cleared, so the user keeps the
                // password already typed.
                if (!passwordConfirm.equals(mEditTextPassword.getText().toString())) {
                    showToastDialog("两次输入的密码不相同");
                    mEditTextConfirmPassword.setText("");
                    mEditTextConfirmPassword.requestFocus();
                    break;
                }
                // 符合所有规则后
                // 弹出正在注册Toast的Dialog（非敏捷）
                // 如果是注册
                if (mContext instanceof RegisterActivity) {
                    // The progress dialog is kept in mCurrentDialog so the handler or register()
                    // can close it later.
                    showToastDialogNoSleep(getString(R.string.registering_message));
                }
                // 如果是重置密码
                if (mContext instanceof PasswordFindActivity) {
                    showToastDialogNoSleep(getString(R.string.resetting_message));
                }
                // 发起网络请求
                register();
                // No request is made on a validation failure, because each failure breaks out
                // before register() is reached.
                break;
        // 默认事件
            default:
                break;
        }
    }
    
    /**
     * 
     * @Function: showToastDialog()
     * @Function Description: (弹出Toast的Dialog（敏捷）)
     * @param message
     */
    private void showToastDialog(final String message) {
        // Empty messages are ignored, and a dialog is shown only when the host is one of the two
        // known activities.
        if (!TextUtils.isEmpty(message)) {
            // 注册队列
            if (mContext instanceof RegisterActivity) {
                // The returned dialog replaces mToastDialog, so dismissToastDialog() affects only
                // the most recent one.
                mToastDialog = MethodUtil.getInstance().showToast(mContext, message);
            }
            // 密码重置队列
            if (mContext instanceof PasswordFindActivity) {
                mToastDialog = MethodUtil.getInstance().showToast(mContext, message);
            }
        }
    }
    
    /**
     * TextWatcher的具体实现
     */
    class TextChangedListener implements TextWatcher {
        // 类型，密码或者确认密码
        private int mType = 0x0000;
        
        /**
         * type should be LOGIN_PASSWORD or LOGIN_CONFIRMPASSWORD; any other value reaches the
         * default branch and leaves the mask unchanged.
         */
        public TextChangedListener(int type) {
            super();
            mType = type;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 密码和确认密码都有字的情况下，完成按钮才可点击
            if (mFilledFields == REGISTER_ENABLED) {
                // For example, with password "a" (mask 1) and confirmation "b" (mask 1 | 2 = 3),
                // the button is enabled. Clearing the password gives 3 - 1 = 2, and the else
                // branch disables it again.
                mButtonFinish.setEnabled(true);
                mButtonFinish.setAlpha(0.8f);
            }
            else {
                mButtonFinish.setEnabled(false);
                mButtonFinish.setAlpha(0.4f);
            }
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs before afterTextChanged for the same edit, so the mask is already
            // updated when the button state is computed.
            switch (mType) {
            // 密码框有变
                case LOGIN_PASSWORD:
                    // 密码如果有字符存在
                    if (!TextUtils.isEmpty(s)) {
                        // +0001
                        mFilledFields |= LOGIN_PASSWORD;
                    }
                    else {
                        // +0000，或者不加不减
                        if ((mFilledFields & LOGIN_PASSWORD) == LOGIN_PASSWORD) {
                            // The bit is subtracted only if it is set, which clears it exactly and
                            // keeps the mask within 0 to 3 when the field is emptied repeatedly.
                            mFilledFields -= LOGIN_PASSWORD;
                        }
                    }
                    break;
            // 确认密码框有变
                case LOGIN_CONFIRMPASSWORD:
                    // 密码如果有字符存在
                    if (!TextUtils.isEmpty(s)) {
                        // +0010
                        mFilledFields |= LOGIN_CONFIRMPASSWORD;
                    }
                    else {
                        // +0000，或者不加不减
                        if ((mFilledFields & LOGIN_CONFIRMPASSWORD) == LOGIN_CONFIRMPASSWORD) {
                            // Same rule for bit 2: for example, a mask of 3 becomes 1 when the
                            // confirmation field is emptied, and a mask of 1 stays 1.
                            mFilledFields -= LOGIN_CONFIRMPASSWORD;
                        }
                    }
                    break;
                // Unknown watcher types leave the mask untouched.
                default:
                    break;
            }
        }
    }
    
    /**
     * 
     * @Function: dismissDialog()
     * @Function Description: (关闭Dialog)
     */
    private void dismissDialog() {
        // The isShowing check makes a repeated call, or a call before any dialog exists, harmless.
        if ((null != mCurrentDialog) && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }
    
    /**
     * 
     * @Function: dismissToastDialog()
     * @Function Description: (关闭Toast的Dialog)
     */
    private void dismissToastDialog() {
        // Same guard for the toast dialog, so the handler and onDestroy can both call this without
        // checking first.
        if ((null != mToastDialog) && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }
    
    /**
     * 向服务器提交注册或重置密码请求
     */
    private void register() {

        // A null result from checkNetwork stops the submission: the progress dialog is closed and
        // no request is sent.
        if(ConnectServer.getInstance().checkNetwork(mContext)==null) {
            dismissDialog();
            return;
        }
        // 新建线程，向服务器请求数据
        new Thread(new Runnable() {
            // The server call runs off the calling thread; its result returns only through
            // mHandler.
            @Override
            public void run() {
                // 上传
                User user = null;
                // 如果是注册
                if (mContext instanceof RegisterActivity) {
                    // The array is positional: phone, account type, password, nickname, real name,
                    // teacher certificate, school id, department name, major. Numeric values are
                    // turned into strings by appending "".
                    user = ConnectServer.getInstance().uploadUserRegisterInfo(new String[] {
                            ((RegisterActivity) mContext).getPhoneNumber(),
                            ((RegisterActivity) mContext).getAccountType()+"", getEditText(mEditTextPassword),
                            ((RegisterActivity) mContext).getNickName(), ((RegisterActivity) mContext).getRealName(), 
                            ((RegisterActivity) mContext).getTeachCertificate(),((RegisterActivity) mContext).getSchoolId()+"", ((RegisterActivity) mContext).getDepName(),
                            ((RegisterActivity) mContext).getMajor()});
                }
                // 如果是重置密码
                if (mContext instanceof PasswordFindActivity) {
                    // The reset request sends only the phone number and the new password.
                    user = ConnectServer.getInstance().modifyUserPassword(new String[] {((PasswordFindActivity) mContext).getPhoneNumber(),
                            mEditTextPassword.getText().toString()});
                }
                // handler发送消息
                Message msg = Message.obtain();
                // user stays null if the host is neither activity type or the call returns null;
                // the handler then shows the network error.
                msg.obj = user;
                // The User is handed to mHandler so that dialogs, the database and the activity
                // are handled in handleMessage.
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 
     * @Function: showToastDialogNoSleep()
     * @Function Description: (弹出Toast的Dialog（非敏捷）)
     * @param message
     */
    private void showToastDialogNoSleep(final String message) {
        // Any current progress dialog is closed before the new one is stored, so mCurrentDialog
        // tracks a single dialog.
        if (!TextUtils.isEmpty(message)) {
            // 关闭Dialog
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(mContext, message);
        }
    }
    
    /**
     * 
     * @Function: getEditText()
     * @Function Description: (获取相应EditText的字符串)
     * @param editText
     * @return
     */
    private String getEditText(EditText editText) {
        // Reads the current text of the given field, which is the password stored after a
        // successful registration.
        return editText.getText().toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Both dialogs are closed when the fragment is destroyed, so neither outlives it.
        super.onDestroy();
        // 关闭Toast
        dismissToastDialog();
        // 关闭Dialog
        dismissDialog();
    }
}
