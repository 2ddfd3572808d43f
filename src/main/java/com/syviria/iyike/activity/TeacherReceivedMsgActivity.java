/*
 * Shows one of three fragments in the R.id.ll_fra_msg container, chosen by mFragmentType: the
 * sent-message list, a placeholder for no sent messages, or the received tab's fragment.
 * setTabSelection hides every fragment created so far, then adds the chosen one on first use or
 * shows it again, in a single transaction. Which sent-tab fragment appears is decided by a
 * database query of the login user's sent messages, both at start and on each tap of the sent tab.
 * Writing a message starts SendMessageActivity for a result, and a RESULT_OK reply switches to the
 * sent list.
 */
package com.syviria.iyike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.view.SendNoMsgFragment;
import com.syviria.iyike.view.TeacherSendMsgFragment;
import com.syviria.iyike.view.ToBeContinuedFragment;

/**
 * The activity is used to show message page.
 * 教师接收到的消息
 * */
public class TeacherReceivedMsgActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button mBackBtn;
	private Button mTeacherReceivedBtn, mTeacherSendBtn;
	private ImageView mLineLeft;
	private ImageView mLineRight;
	private Button mSendingMsg;
	private FragmentManager mFragmentManager = null;
	
	private SendNoMsgFragment mFragmentSendNoMsg = null;
	private TeacherSendMsgFragment mFragmentTeacherSendMsg = null;
	private ToBeContinuedFragment mFragmentToBeContinued = null;
	/**
	 * Default only; initView overwrites it before the first setTabSelection.
	 */
	private MXRConstant.FRAGMENT_TYPE mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_MSG;
	/**
	 * Request code for SendMessageActivity, matched again in onActivityResult.
	 */
	private final int GET_MSG = 0;
	private String mUserID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no fragments are restored, so the
		// fragment fields, which start null, match an empty container.
		super.onCreate(null);
		setContentView(R.layout.activity_teacher_received_msg_layout);
		// initialize layout views;
		initView();
		// set button listener;
		setListener();
	}

	/**
	 * initialize layout views;
	 * */
	private void initView() {
		mBackBtn = (Button) findViewById(R.id.btn_editpassword_back);
		mTeacherReceivedBtn = (Button) findViewById(R.id.btn_received_msg);
		mTeacherSendBtn = (Button) findViewById(R.id.btn_send_msg);
		mLineLeft = (ImageView) findViewById(R.id.iv_line_left);
		mLineRight = (ImageView) findViewById(R.id.iv_line_right);
		mSendingMsg = (Button) findViewById(R.id.btn_message_write);
		mFragmentManager = getSupportFragmentManager();
		// Must be read before hasNoSentMsg below, whose query is filtered by this user ID.
		mUserID = MXRDBManager.getInstance(this).getLoginUserID();
		mLineLeft.setVisibility(View.INVISIBLE);
		mLineRight.setVisibility(View.VISIBLE);
		
		// Both branches set the same line visibility; only the fragment type differs.
		if (hasNoSentMsg() != true) {
			mLineLeft.setVisibility(View.INVISIBLE);
			mLineRight.setVisibility(View.VISIBLE);
			mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_MSG;
			setTabSelection();
		}else {
			mLineLeft.setVisibility(View.INVISIBLE);
			mLineRight.setVisibility(View.VISIBLE);
			mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_NO_MSG;
			setTabSelection();
		}
		
	}

	/**
	 * set buttons listener, to do something.
	 * 
	 * */
	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mTeacherReceivedBtn.setOnClickListener(this);
		mTeacherSendBtn.setOnClickListener(this);
		mLineLeft.setOnClickListener(this);
		mLineRight.setOnClickListener(this);
		mSendingMsg.setOnClickListener(this);
	}

	/**
	 * replace the corresponding fragment view
	 * */
	public void setTabSelection() {

		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		// Hiding every existing fragment first leaves only the one shown or added below visible in
		// the shared container.
		hideFragments(transaction);
		switch (mFragmentType) {
		case SEND_MSG:
			if (mFragmentTeacherSendMsg == null) {
				mFragmentTeacherSendMsg = new TeacherSendMsgFragment();
				transaction.add(R.id.ll_fra_msg, mFragmentTeacherSendMsg);
			} else {
				// On a later visit the sent list is reloaded before being shown again, so messages
				// sent meanwhile appear.
				mFragmentTeacherSendMsg.refreashData();
				transaction.show(mFragmentTeacherSendMsg);
			}
			break;
		case TO_BE_CONTINUED:
			if (mFragmentToBeContinued == null) {
				mFragmentToBeContinued = new ToBeContinuedFragment();
				transaction.add(R.id.ll_fra_msg, mFragmentToBeContinued);
			} else {
				transaction.show(mFragmentToBeContinued);
			}
			break;
		case SEND_NO_MSG:
			if (mFragmentSendNoMsg == null) {
				mFragmentSendNoMsg = new SendNoMsgFragment();
				transaction.add(R.id.ll_fra_msg,mFragmentSendNoMsg);
			}else {
				transaction.show(mFragmentSendNoMsg);
			}
			break;
		default:
			break;
		}
		// Allows the commit even after the state has been saved, as can happen when this runs from
		// onActivityResult.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * make the all display fragment disappeared;
	 * 
	 * @param transaction
	 *            : FragmentTransaction
	 */
	private void hideFragments(FragmentTransaction transaction) {

		if (mFragmentTeacherSendMsg != null) {
			transaction.hide(mFragmentTeacherSendMsg);
		}
		if (mFragmentToBeContinued != null) {
			transaction.hide(mFragmentToBeContinued);
		}
		if (mFragmentSendNoMsg != null) {
			transaction.hide(mFragmentSendNoMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// finish this activity;
		case R.id.btn_editpassword_back:
			this.finish();
			break;
		// to write a new message;
		case R.id.btn_message_write:
			Intent intent = new Intent(this, SendMessageActivity.class);
			// A RESULT_OK from SendMessageActivity for GET_MSG switches to the sent-message list.
			startActivityForResult(intent, GET_MSG);
			break;
		case R.id.btn_received_msg:
			mTeacherSendBtn.setTextColor(getResources().getColor(R.color.black));
			mTeacherReceivedBtn.setTextColor(getResources().getColor(R.color.blue));
			// The received tab always shows the ToBeContinued fragment and moves the underline to
			// the left.
			mFragmentType = MXRConstant.FRAGMENT_TYPE.TO_BE_CONTINUED;
			mLineLeft.setVisibility(View.VISIBLE);
			mLineRight.setVisibility(View.INVISIBLE);
			setTabSelection();
			break;
		case R.id.btn_send_msg:
			mTeacherReceivedBtn.setTextColor(getResources().getColor(
					R.color.black));
			mTeacherSendBtn.setTextColor(getResources().getColor(R.color.blue));
			mLineLeft.setVisibility(View.INVISIBLE);
			mLineRight.setVisibility(View.VISIBLE);
			// Re-queries the database on every tap, so the sent tab switches between list and
			// placeholder as messages appear or are deleted.
			if (hasNoSentMsg() != true) {
				mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_MSG;
				setTabSelection();
			}else {
				mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_NO_MSG;
				setTabSelection();
			}
			break;
		default:
			break;
		}
	}


	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Any result other than RESULT_OK is ignored, and super.onActivityResult is called only
		// for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_MSG:
				mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_MSG;
				setTabSelection();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
    }  
	
	/**
	 * delete a sent message
	 * @param position
	 */
	public void deleteSentMsg(int position){
		// Does nothing if the sent-list fragment has not been created yet.
		if(mFragmentTeacherSendMsg != null){
			mFragmentTeacherSendMsg.deleteSentMsg(position);
		}
	}
	
	/**
	 * Judge whether user has sent messages;
	 * 
	 * @return false--has, true--has not;
	 * */
	public boolean hasNoSentMsg() {
		// This returns true when the user has no sent messages (null or empty result).
		if (MXRDBManager.getInstance(this).selectSentMessages(MXRDBManager.Tables.TABLE_SENT, mUserID) == null
				|| MXRDBManager.getInstance(this).selectSentMessages(MXRDBManager.Tables.TABLE_SENT, mUserID).size() == 0) {
			// The query runs once for the null test and again for the size test.
			return true;
		}
		return false;
	}

	/**
	 * Only changes the type; nothing is shown until the next setTabSelection call.
	 */
	public void changeMsg() {
		mFragmentType = MXRConstant.FRAGMENT_TYPE.SEND_NO_MSG;
	}
}
