/*
 * Binds an account by sending a typed account and password to the server and acting on the result.
 * TextChangedListener tracks which fields are non-empty as bit flags in mFilledFields, and the
 * auth button is enabled only when both flags are set. A click sends the credentials on a worker
 * thread, and the returned User is posted to mHandler. On success the handler saves an AuthUser.
 * Without the externalBook intent flag, it then opens the detail page of the passed StoreBook
 * after 2 s. With the flag, it adds the application's pending external book to the shelf and
 * closes after 3 s. A positive back code shows the server's error message instead.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.AuthUser;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.BookShelfFragment;

import java.util.List;
import java.util.regex.Pattern;

public class EcnuAccountBindActivity extends Activity implements View.OnClickListener{
	
	private EditText     mEditTextAccount  = null;
	private EditText     mEditTextPassword = null;
	private Button       mButtonAuth       = null;
	private Button       mButtonBack       = null;
	
	private Pattern      mEmailPattern       = null;
	private Pattern      mPhonePattern       = null;
	
	/**
	 * Bit set of filled fields: bit 1 is the account and bit 2 the password, so AUTH_ENABLED (3)
	 * means both hold text.
	 */
	private int          mFilledFields     = 0x00;
	private final int    LOGIN_ACCOUNT     = 0x01;
	private final int    LOGIN_PASSWORD    = 0x02;
	private final int    AUTH_ENABLED      = 0x03;
	private Dialog       mCurrentDialog    = null;
	private Dialog       mToastDialog      = null;
	private long         mCurrentTime      = 0;
	/**
	 * Read from the intent, and goBookDetailActivity does nothing when it is null.
	 */
	private StoreBook    mStoreBook        = null;
	/**
	 * Chooses which success branch the handler takes, and defaults to false when the extra is
	 * absent.
	 */
	private boolean      mHasExternalBook  = false;

	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
            	// The object is null when uploadUserLoginInfo returns null, and then only the
            	// dialogs are dismissed.
            	User user = (User) msg.obj;
            	dismissDialog();
            	dismissToastDialog();
                if (user != null) {
                	// Any positive back code is treated as a failure and shows the server's
                	// message, while zero or below counts as success.
                	if (user.getUserBackCode() > 0x00) {
                		showToastDialog(user.getErrorMsg());
                	}else {
                		//登录成功后弹出的Dialog消失后跳转到书籍详情页
                		if (!mHasExternalBook) {
                			showToastDialog("授权成功,所有美慧树图书已解锁", 2000);
                    		saveAuthUser(user);
                    		// The 2000 ms delay matches the toast duration, so the detail page
                    		// opens once the message has been shown.
                    		mButtonAuth.postDelayed(new Runnable() {

    							@Override
    							public void run() {
    								goBookDetailActivity();
    							}
    						}, 2000);
						}else {
							// The application object holds the book waiting to be added after
							// authorisation.
							Book externalBook = ((MXRApplication)getApplicationContext()).getExternalBook();
							if (externalBook != null) {
								//先检查该书本不在书架中
                                if (!MXRDBManager.getInstance(EcnuAccountBindActivity.this).isBookExist(externalBook.getGUID())) {
                                	//仅添加到书架中
                                	Book book = copyBook(externalBook);
            						// When the shelf fragment exists, the book copy is queued in
            						// the download flow. Otherwise the flow is closed and the copy
            						// is saved straight to the database with a load state.
            						if (BookShelfFragment.sIsCreated) {
            							MXRDownloadManager.getInstance(EcnuAccountBindActivity.this).ctrlAddItemToFlow(book, false);
            						}else {
            							MXRDownloadManager.getInstance(EcnuAccountBindActivity.this).closeDownloadFlow();
            							List<Book> downloadingBooks = MXRDBManager.getInstance(EcnuAccountBindActivity.this).getDownloadingBooks();
            							// Only null is checked, so an empty list of downloading
            							// books still yields LOADSTATE_WAIT, while a null list
            							// yields LOADSTATE_LOADING.
            							if (downloadingBooks != null) {
                                            book.setLoadState(MXRConstant.LOADSTATE_WAIT);
                                        } else {
                                            book.setLoadState(MXRConstant.LOADSTATE_LOADING);
                                        }
            	                        MXRDBManager.getInstance(EcnuAccountBindActivity.this).saveBook(book);
            						}
            						((MXRApplication)getApplicationContext()).setExternalBook(null);
								}else {
									// A book already on the shelf is not added again, but the
									// success message is still shown.
									Log.i("mxr", "已在书架中");
								}
								
								((MXRApplication)getApplicationContext()).setExternalBook(null);
								showToastDialog("授权成功,书本已添加到书架中", 3000);
							}else {
								showToastDialog("授权成功,但数据获取异常", 3000);
							}
                    		saveAuthUser(user);
                    		// The 3000 ms delay matches the three-second toast shown in both
                    		// branches above.
                    		mButtonAuth.postDelayed(new Runnable() {

    							@Override
    							public void run() {
    								goMainActivity();
    							}
    						}, 3000);
						}
                	}
                }
            }
        }
        
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecnu_account_bind_layout);
		Intent intent = getIntent();
		if (intent != null) {
			mHasExternalBook = intent.getBooleanExtra("externalBook", false);
			mStoreBook = (StoreBook) intent.getSerializableExtra("storeBook");
		}
		initView();
		setListener();
	}

	private void initView() {
		mButtonBack       = (Button)   findViewById(R.id.btn_auth_back);
		mEditTextAccount  = (EditText) findViewById(R.id.et_auth_account);
		mEditTextPassword = (EditText) findViewById(R.id.et_auth_password);
		mButtonAuth       = (Button)   findViewById(R.id.btn_auth);
		
		mEmailPattern     = Pattern.compile(".+@.+\\.[a-z]+");
		mPhonePattern     = Pattern.compile("1[3|5|7|8|][0-9]{9}");
		
		// The button stays disabled and dimmed to 0.4 until both fields contain text.
		mButtonAuth.setEnabled(false);
		mButtonAuth.setAlpha(0.4f);
	}
	
	private void setListener(){
		mButtonAuth.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		
		mEditTextAccount.addTextChangedListener(new TextChangedListener(LOGIN_ACCOUNT));
		mEditTextPassword.addTextChangedListener(new TextChangedListener(LOGIN_PASSWORD));
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		}
		
		mCurrentTime = System.currentTimeMillis();
		
		if (v == null) {
			return;
		}
		
		switch(v.getId()){
		  case R.id.btn_auth_back:
			  finish();
			  break;
		  case R.id.btn_auth:
			  // The credentials are read when the button is clicked and passed as account first,
			  // then password.
			  userLogin(new String[] { mEditTextAccount.getText().toString(), mEditTextPassword.getText().toString() });
			  break;
		  default:
			  break;
		}
	}

	private void userLogin(final String[] credentials) {
		// A null NetworkInfo means offline, so only the network error toast is shown.
		if (ConnectServer.getInstance().checkNetwork(this) != null) {
			// This logging-in toast is dismissed by the handler when the server result arrives.
			showToastDialog(getString(R.string.logining_message));
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread, and the result, which may be null, is handed back
					// through mHandler.
					User user = ConnectServer.getInstance().uploadUserLoginInfo(credentials);
					Message msg = Message.obtain();
					msg.obj = user;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			showToastDialog(getString(R.string.network_error));
		}
	}
	
	private void showToastDialog(String value){
		if (!TextUtils.isEmpty(value)) {
			mToastDialog = MethodUtil.getInstance().showToast(this, value);
		}
	}
	
	private void showToastDialog(String value, int time){
		if (!TextUtils.isEmpty(value)) {
			mToastDialog = MethodUtil.getInstance().showToast(this, value, time);
		}
	}
	
	private void dismissDialog(){
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}
	
	private void dismissToastDialog(){
		if (mToastDialog != null && mToastDialog.isShowing()) {
			mToastDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		dismissToastDialog();
		super.onDestroy();
	}
	
	/**
	 * One watcher is created per field, and its mType names the bit that field controls.
	 */
	class TextChangedListener implements TextWatcher{
		private int mType = 0x00;
		                             
		public TextChangedListener(int type){
			mType = type;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// onTextChanged has already updated the flags when this runs. For example, typing into
			// the account gives 1, typing into the password gives 3 and enables the button, and
			// clearing the account gives 2 and disables it again.
			if(mFilledFields == AUTH_ENABLED){
				mButtonAuth.setEnabled(true);
				mButtonAuth.setAlpha(0.8f);
			}else {
				mButtonAuth.setEnabled(false);
				mButtonAuth.setAlpha(0.4f);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (mType) {
			case LOGIN_ACCOUNT:
				if (!TextUtils.isEmpty(s)) {
					mFilledFields = mFilledFields | LOGIN_ACCOUNT;
				}else {
					// The bit is subtracted only when it is set, so repeated empty events cannot
					// clear the other bit or push the value below zero.
					if ((mFilledFields & LOGIN_ACCOUNT) == LOGIN_ACCOUNT) {
					    mFilledFields = mFilledFields - LOGIN_ACCOUNT;
					}
				}
				break;
			case LOGIN_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mFilledFields = mFilledFields | LOGIN_PASSWORD;
				}else {
					if ((mFilledFields & LOGIN_PASSWORD) == LOGIN_PASSWORD) {
					    mFilledFields = mFilledFields - LOGIN_PASSWORD;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Closes this screen and then opens the detail page of the StoreBook passed in.
	 */
	private void goBookDetailActivity(){
		if (mStoreBook != null) {
			finish();
			ARUtil.getInstance().goBookDetailActivity(EcnuAccountBindActivity.this, mStoreBook, false);
		}
	}
	
	private void goMainActivity(){
		finish();
	}
	
	/**
	 * The user ID comes from the logged-in user in the database, the account and password from the
	 * text fields, and the remaining fields from the server's User.
	 */
	private AuthUser convertToAuthuser(User user){
    	AuthUser authUser = new AuthUser();
    	authUser.setUserID(MXRDBManager.getInstance(this).getLoginUserID());
    	authUser.setAccount(mEditTextAccount.getText().toString());
    	authUser.setPsw(mEditTextPassword.getText().toString());
    	authUser.setName(user.getNickName());
    	authUser.setAccountType(user.getAccountType());
    	authUser.setGender(user.getGender());
    	authUser.setServerUrl(user.getServerUrl());
    	
    	return authUser;
    }
	
	/**
	 * Copies the listed fields into a new Book, so the load state set later does not change the
	 * application's external book.
	 */
	private Book copyBook(Book book){
		Book destBook = new Book();
		destBook.setBookID(book.getBookID());
		destBook.setBookName(book.getBookName());
		destBook.setCoverImagePath(book.getCoverImagePath());
		destBook.setDownloadPercent(book.getDownloadPercent());
		destBook.setGUID(book.getGUID());
		destBook.setHotPoints(book.getHotPoints());
		destBook.setID(book.getID());
		destBook.setISBN(book.getISBN());
		destBook.setLastReadIndex(book.getLastReadIndex());
		destBook.setLoadState(book.getLoadState());
		destBook.setReadedHotPoints(book.getReadedHotPoints());
		destBook.setReadTime(book.getReadTime());
		destBook.setSeries(book.getSeries());
		destBook.setSeriesID(book.getSeriesID());
		destBook.setSplashImagePath(book.getSplashImagePath());
		destBook.setTotalSize(book.getTotalSize());
		return destBook;
	}
	
	//保存验证的用户信息
	private void saveAuthUser(User user){
		//将User里面的信息转移到AuthUser中
		AuthUser authUser = convertToAuthuser(user);
		// The user is marked as authorised before the record is written through MXRDBManager.
		authUser.setAuthorized(true);
		MXRDBManager mDbManager = MXRDBManager.getInstance(this);
		mDbManager.saveAuthUser(authUser);
		MXRDBManager dbManager = MXRDBManager.getInstance(this);
		dbManager.saveAuthUser(authUser);
	}
	
}
