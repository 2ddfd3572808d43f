/*
 * Phone-number login screen: if a login user ID is already stored it forwards straight to
 * MainManageActivity; otherwise it wires up the account and password fields, their clear buttons,
 * and the links to registration and password recovery. Two TextChangedListener instances share the
 * bitmask mFilledFields and enable the login button only while both fields hold text. Pressing
 * login checks the number against mPhonePattern, then userLogin sends the credentials from a
 * worker thread, and mHandler handles the returned User on the main thread. A successful login
 * stores that user, with the typed account and password, through MXRDBManager and opens
 * IntroActivity.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	/**删除账号登录电话号码***/
	private Button mButtonDelAccount = null;
	/**删除账号登录密码***/
	private Button mButtonDelPassword = null;
	/**登录电话号码***/
	private EditText mAccount = null;
	/**登录密码***/
	private EditText mPassword = null;
	/**忘记密码***/
	private TextView mTextViewFrogetPassword = null;
	/**注册账号***/
	private TextView mTextViewRegister = null;
	/**正则化规则1，匹配手机号***/
	private Pattern mPhonePattern = null;
	/**登录***/
	private Button mButtonLogin = null;
	/**判断是否运行登录的标识***/
	private int mFilledFields = 0;
	/**清除登录电话号码标识***/
	private final int LOGIN_ACCOUNT = 0x01;
	/**清除登录密码标识***/
	private final int  LOGIN_PASSWORD = 0x02;
	/**允许登录标识（账号和密码都已填写）***/
	private final int LOGIN_ENABLED = 0x03;
	/**当前dialog***/
	private Dialog mCurrentDialog = null;
	/**
	 * Holds the message dialog from showToastDialog, kept apart from mCurrentDialog (the progress
	 * dialog from showToastDialogNoSleep) so each can be dismissed on its own.
	 */
	private Dialog mToastDialog = null;
	/**当前时间***/
	private long mCurrentTime = 0;
	/**
	 * 用户登录的handler
	 */
	private Handler mHandler = new Handler(){
		// Runs on the thread that created the handler, the main thread here, so it may touch
		// views. A null User is reported as a network error, a positive back code is an error
		// whose message is shown, and zero or below counts as success.
		public void handleMessage(Message msg) {
			if (null != msg) {
				User temp = (User) msg.obj;
				dismissDialog();
				dismissToastDialog();
				if (temp != null) {
					if (temp.getUserBackCode() > 0) {
						showToastDialog(temp.getErrorMsg());
					} else {
						showToastDialog(getString(R.string.login_succeed_message));
						//活动后台自动登陆
				        temp.setLogin(true);
						// Before saving, the login flag and the typed account and password are
						// copied onto the returned User, so the stored record carries the
						// credentials that were actually used.
						MXRDBManager manager = MXRDBManager.getInstance(LoginActivity.this);
				        temp.setAccount(mAccount.getText().toString());
				        temp.setPsw(mPassword.getText().toString());
				        manager.saveUser(temp);
						// Finishing after starting IntroActivity keeps Back from returning to the
						// login form.
						goIntroActivity();
						finish();
					}
				}else {
					showToastDialog("网络异常");
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		// A non-empty stored user ID means someone is already logged in; in that path initView and
		// setListener never run, so none of the view fields are set.
		String userID = MXRDBManager.getInstance(LoginActivity.this).getLoginUserID();
		if(!TextUtils.isEmpty(userID)){
			goManageActivity();
			this.finish();
		}else{
			initView();
			setListener();
		}

	}
	
	private void initView(){
		mAccount = (EditText) findViewById(R.id.et_login_phonenumber);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mButtonDelAccount = (Button) findViewById(R.id.btn_login_del1);
		mButtonDelPassword = (Button) findViewById(R.id.btn_login_del2);
		mButtonLogin = (Button) findViewById(R.id.btn_login);
		mTextViewFrogetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
		mTextViewRegister = (TextView) findViewById(R.id.tv_login_register_account);
		mTextViewFrogetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextViewFrogetPassword.getPaint().setAntiAlias(true);
		mTextViewRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTextViewRegister.getPaint().setAntiAlias(true);
		// Accepts only whole strings of 11 digits that start with 1 followed by 3, 5, 7 or 8. For
		// example, 13812345678 passes, while 12812345678 or any 10-digit number fails, because
		// matches() needs the entire text to fit.
		mPhonePattern = Pattern.compile("1[3578][0-9]{9}");
		// The button starts disabled at 0.4 alpha because both fields start empty;
		// TextChangedListener raises it to 0.8 alpha and enables it once mFilledFields reaches
		// LOGIN_ENABLED.
		mButtonLogin.setEnabled(false);
		mButtonLogin.setAlpha(0.4f);
	}
	
	private void setListener(){
		mButtonDelAccount.setOnClickListener(this);
		mButtonDelPassword.setOnClickListener(this);
		mTextViewFrogetPassword.setOnClickListener(this);
		mTextViewRegister.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
		// Each watcher is given its own bit (0x01 for the account, 0x02 for the password) so that
		// one shared field can track both.
		mAccount.addTextChangedListener(new TextChangedListener(LOGIN_ACCOUNT));
		mPassword.addTextChangedListener(new TextChangedListener(LOGIN_PASSWORD));
		mAccount.setOnFocusChangeListener(this);
		mPassword.setOnFocusChangeListener(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);//统计时长
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);//统计时长
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		dismissDialog();
		dismissToastDialog();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive less than 400 ms after the last accepted one are dropped; for
		// example, a second tap 250 ms later does nothing. Only accepted clicks reset
		// mCurrentTime.
		if((System.currentTimeMillis()-mCurrentTime)>=400){
			this.mCurrentTime = System.currentTimeMillis();
			if(v != null){
				switch (v.getId()) {
				case R.id.btn_login_del1:
					setDelButtonGone(mAccount, mButtonDelAccount);
					break;
				case R.id.btn_login_del2:
					setDelButtonGone(mPassword, mButtonDelPassword);
					break;
				case R.id.btn_login:
					// On a badly formatted number the account field is cleared, which through the
					// text watcher also clears its bit and disables the login button again.
					if(!mPhonePattern.matcher(mAccount.getText().toString()).matches()){
						showToastDialog("手机号码格式错误");
						setDelButtonGone(mAccount, mButtonDelAccount);
					}else{
						userLogin(new String[] {mAccount.getText().toString(),mPassword.getText().toString()});
					}
					break;
				case R.id.tv_login_register_account:
					Intent intentRegister = new Intent(LoginActivity.this,RegisterActivity.class);
					// Request code 0 is checked in onActivityResult, where a RESULT_OK from
					// registration closes this screen as well.
					startActivityForResult(intentRegister, 0);	
					break;
				case R.id.tv_login_forget_password:
					Intent intentPasswordFind = new Intent(LoginActivity.this,PasswordFindActivity.class);
					startActivity(intentPasswordFind);
					break;
				}
			}
		}
	}

	/**
	 * Does nothing for null or empty text. A new call replaces mToastDialog without dismissing the
	 * dialog it held before.
	 */
	public void showToastDialog(String str) {
		if(!TextUtils.isEmpty(str)){
			mToastDialog = MethodUtil.getInstance().showToast(LoginActivity.this, str);
		}
	}
	
	private void dismissDialog(){
		if(mCurrentDialog != null&&mCurrentDialog.isShowing()){
			mCurrentDialog.dismiss();
		}
	}
	
	/**
	 * Shows the in-progress message, replacing any dialog held in mCurrentDialog; mHandler
	 * dismisses it when the login result arrives.
	 */
	private void showToastDialogNoSleep(String str) {
		if(!TextUtils.isEmpty(str)){
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(LoginActivity.this, str);
		}
	}
	
	public void dismissToastDialog() {
		if(mToastDialog != null && mToastDialog.isShowing()){
			mToastDialog.dismiss();
		}
	}
	
	/**
	 * 用户登录
	 * @param loginInfo
	 */
	private void userLogin(final String[] loginInfo){
			// A null result from checkNetwork is treated as no connection. The network call runs
			// off the main thread, and its User, possibly null, goes back through mHandler as
			// msg.obj.
			if(ConnectServer.getInstance().checkNetwork(LoginActivity.this)!=null){
				showToastDialogNoSleep(getString(R.string.logining_message));
				new Thread(new Runnable(){
					@Override
					public void run() {
						User user = ConnectServer.getInstance().uploadUserLoginInfo(loginInfo);
						Message msg = Message.obtain();
						msg.obj = user;
						mHandler.sendMessage(msg);
					}
				}).start();
			}else{
				showToastDialog(getString(R.string.network_error));
			}
	}
	
	/**
	 * 如果传递数据成功，跳转界面
	 */
	private void goIntroActivity(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, IntroActivity.class);
		startActivity(intent);
	}
	
	private void goManageActivity(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainManageActivity.class);
		startActivity(intent);	
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.et_login_phonenumber:
			// A field's clear button is shown only while that field has focus and holds text;
			// losing focus always hides it.
			setDelButtonStatus(hasfocus,mAccount.getText().toString(),mButtonDelAccount);
			break;
		case R.id.et_login_password:
			setDelButtonStatus(hasfocus,mPassword.getText().toString(),mButtonDelPassword);
			break;
		}
	}
	
	private void setDelButtonStatus(boolean hasfocus ,String str,Button btn){
		if(hasfocus){
			if(!TextUtils.isEmpty(str)){
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.GONE);
			}
		}else{
			btn.setVisibility(View.GONE);
		}	
	}
	
	private void setDelButtonGone(EditText et,Button btn){
		// Setting empty text fires onTextChanged, which removes this field's bit from
		// mFilledFields and so disables the login button.
		et.setText("");
		btn.setVisibility(Button.GONE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the registration request closes the login screen.
		if(requestCode == 0&&resultCode == RESULT_OK){
			finish();
		}
	}
	

	
	/**
	 * 编辑框的监听器，当输入的位数满足时，会设置按钮的划过事件
	 *
	 */
	class TextChangedListener implements TextWatcher{

		private int mType = 0;
		
		public TextChangedListener(int type){
			// mType selects which field's button and bit this watcher updates; any value other
			// than LOGIN_ACCOUNT or LOGIN_PASSWORD makes onTextChanged change nothing.
			this.mType = type;
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// Runs after onTextChanged has updated the mask, so it sees the new state. With
			// 0x01|0x02 = 0x03 the button is enabled; with 0x01 or 0x02 alone it is disabled.
			if(mFilledFields == LOGIN_ENABLED){
				mButtonLogin.setEnabled(true);
				mButtonLogin.setAlpha(0.8f);
			}else{
				mButtonLogin.setEnabled(false);
				mButtonLogin.setAlpha(0.4f);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (mType) {
			case LOGIN_ACCOUNT:
				if(!TextUtils.isEmpty(s)){
					mButtonDelAccount.setVisibility(View.VISIBLE);
					// OR-ing keeps the mask unchanged when more characters are typed into a field
					// that already holds text.
					mFilledFields = mFilledFields | LOGIN_ACCOUNT;
				}else{
					mButtonDelAccount.setVisibility(View.GONE);
					if((mFilledFields & LOGIN_ACCOUNT) == LOGIN_ACCOUNT){
						// Subtracting only when the bit is set keeps the mask within 0 to 3; for
						// example, a mask of 3 becomes 2 when the account is emptied.
						mFilledFields = mFilledFields - LOGIN_ACCOUNT;
					}
				}
				break;
			case LOGIN_PASSWORD:
				if(!TextUtils.isEmpty(s)){
					mButtonDelPassword.setVisibility(View.VISIBLE);
					mFilledFields = mFilledFields | LOGIN_PASSWORD;
				}else{
					mButtonDelPassword.setVisibility(View.GONE);
					if((mFilledFields & LOGIN_PASSWORD) == LOGIN_PASSWORD){
						mFilledFields = mFilledFields - LOGIN_PASSWORD;
					}
				}
				break;
			}
		}
	}
	
}
