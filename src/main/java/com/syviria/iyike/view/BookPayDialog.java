/*
 * Shows a purchase dialog that cannot be cancelled, with a book's name and price, and runs a
 * payment on confirm. The constructor stores the book data and onCreate binds the views. The
 * confirm button leads to getOrderNumber, which on a background thread gets an order number from
 * the server and passes it, with the book GUID, name, description and price, to AliPay. If the
 * host context implements AliPay.PaySucceedCallBack, it receives the success callback.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.AliPay;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ConnectServer;

/**
 * 书籍购买对话框
 *
 */
public class BookPayDialog extends Dialog implements View.OnClickListener {
	
	private Context mContext = null;
	
	private Button mButtonConfirmPay = null;
	private ImageView mImageViewBack = null;

	private String mBookName = null;	// 书名
	private String mBookPrice = null;	// 价格
	private String mBookDesc = null;	// 书籍描述
	
	private String mOrderNumber = ""; // 订单编号
	
	private String mBookGuid = null;  // 书籍guid
	
	private TextView mTextViewBookName = null;
	private TextView mTextViewBookPrice = null;
	
	public BookPayDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BookPayDialog(Context context, String bookName, String bookDesc, String price, String bookGuid) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		mBookName = bookName;
		mBookPrice = price;
		mBookDesc = bookDesc;
		mBookGuid = bookGuid;
		
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		//　隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_layout);
		initView();
	}
	
	private void initView() {
		mTextViewBookName = (TextView) findViewById(R.id.tv_book_name);
		mTextViewBookPrice = (TextView) findViewById(R.id.tv_book_price);
		mTextViewBookName.setText(mBookName);
		// The price string is shown as given, with the 元 suffix; no number formatting is done
		// here.
		mTextViewBookPrice.setText(String.valueOf(mBookPrice) + "元");
		mImageViewBack = (ImageView) findViewById(R.id.iv_back);
		mButtonConfirmPay = (Button) findViewById(R.id.btn_confirm_pay);
		mButtonConfirmPay.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			// Any other view id falls through with no action.
			switch(view.getId()) {
			case R.id.iv_back:
				dismissDialog();
				break;
				
			case R.id.btn_confirm_pay:
				getOrderNumber();
				break;
			}
		}
	}
	
	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the dialog here even though it is set non-cancelable; returning true
		// stops further handling of the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			dismissDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * With no network nothing happens and no message is shown. The confirm button is disabled
	 * until the payment call returns, so one tap starts one order; it is enabled again for a retry.
	 */
	private void getOrderNumber() {
		NetworkInfo info = ConnectServer.getInstance().checkNetwork(mContext);
		if (info != null) {
			mButtonConfirmPay.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The order request and the payment both run on this worker thread; the order
					// number is also kept in mOrderNumber.
					mOrderNumber = ConnectServer.getInstance().getOrderNumber();
					AliPay aliPay = new AliPay(mContext, mOrderNumber, mBookGuid);
					// The success callback is attached only when the context implements the
					// interface; otherwise the payment runs without one.
					if (mContext instanceof AliPay.PaySucceedCallBack) {
						aliPay.setPaySucceedCallBack((AliPay.PaySucceedCallBack) mContext);
					}
					aliPay.pay(mBookName, mBookDesc, mBookPrice);
					// Posting to the button moves the re-enable onto the UI thread, since views
					// must not be changed from this worker thread.
					mButtonConfirmPay.post(new Runnable() {
						@Override
						public void run() {
							mButtonConfirmPay.setEnabled(true);
						}
					});
				}
			}).start();
		}
	}

}
