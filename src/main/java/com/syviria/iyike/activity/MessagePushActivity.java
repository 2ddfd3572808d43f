/*
 * Inbox screen for the logged-in user's pushed messages. On start it posts the locally stored
 * inbox and fetches new messages from the server, each on a worker thread; both results reach
 * mHandler, which builds a ReceivedMessageAdapter over mList for the pull list. Server messages
 * are saved to the inbox table and the whole table is then read back, so the list shows the stored
 * set. MyReceiver calls onReceiveInfo to trigger a fetch, a tap marks a message read and opens its
 * page in MessagePushContentActivity, and a long press offers deletion.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ReceivedMessageAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.IMessageListener;
import com.syviria.iyike.model.Message;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.DeleteMsgDialog;
import com.syviria.iyike.view.RTPullListView;
import com.syviria.jpush.MyReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessagePushActivity extends Activity implements View.OnClickListener ,IMessageListener{
	private long mCurrentTime = 0;
	private Dialog mCurrentDialog = null;
	private RTPullListView mPullListView = null;
	private ReceivedMessageAdapter mReceivedMessageAdapter = null;
	private List<Message> mList = null;
	private Activity mContext = null;
	/**当前用户ID***/
	private String mUserID = null;
	/**刷新标识***/
	private static final String GET_NEW_MESSAGE = "1";
	/**
	 * Value the item click writes to mark a message as read.
	 */
	public final static int HASREAD = 1;
	public final static int ISIMPORTANT = 1;
	/**判断是否有新信息***/
	private boolean noNewMsg = false;
	private static final int NO_NEW_MSG = 2;
	private static final int REQUEST_HASREAD = 0;
	private LinearLayout mLinearLayout;

	/**
	 * 页面更新UI
	 */
	private Handler mHandler = new Handler(){
		// Runs on the main thread and is where mList and the adapter are replaced by loaded
		// results.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MXRConstant.GETMESSAGES:
				dismissDialog();
				// The local-database result is applied only while mList is still null, so it
				// cannot overwrite a list already filled from the server.
				if(mList == null){
					mList = (List<Message>) msg.obj;
					mReceivedMessageAdapter = new ReceivedMessageAdapter(mContext, mList);
					mPullListView.setAdapter(mReceivedMessageAdapter);
				}
				break;
			case MXRConstant.GET_NEW_MESSAGES:
				dismissDialog();
				// A server result always replaces mList and the adapter, and hides the empty-inbox
				// layout.
				mList = (List<Message>) msg.obj;
				mReceivedMessageAdapter = new ReceivedMessageAdapter(mContext, mList);
				mPullListView.setAdapter(mReceivedMessageAdapter);
				mLinearLayout.setVisibility(View.GONE);
				break;
				
			case MXRConstant.LOAD_NEW_INFO:
				// noNewMsg was written by fetchNewData just before LOAD_NEW_INFO was sent from the
				// same thread, so it reflects this refresh; onRefreshComplete then ends the
				// pull-to-refresh state.
				if(noNewMsg){
					showToastDialog(getString(R.string.has_no_new_msg));
				}
				mPullListView.onRefreshComplete();
				break;
			case MXRConstant.NO_NEW_MSG:
				showToastDialog(getString(R.string.has_no_new_msg));
			case MXRConstant.DELETE_SUC:
				dismissDialog();
			case MXRConstant.LOADING_NEW_MSG:
				dismissDialog();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_push_layout); //布局文件
		initView();
		setListener();
	}


	private void initView(){
		View view = findViewById(R.id.iv_back);
		//查无消息布局
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_no_msg);
		view.setOnClickListener(this);
		mPullListView = (RTPullListView) findViewById(R.id.pl_msg_received);
		mContext = MessagePushActivity.this;
		// checkLogin must run first because the empty check and both loads below depend on
		// mUserID; with no logged-in user, nothing is loaded.
		checkLogin();	
		//查无消息显示
	    if(MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID)  == null || MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID).size() == 0){
			// Shown when the stored inbox is null or empty; it is hidden again when server
			// messages arrive or onReceiveInfo fires.
			mLinearLayout.setVisibility(View.VISIBLE);
	    }
		if(!TextUtils.isEmpty(mUserID)){
			getDataFromLocalHost();
			getNewDataFromServer();
			mContext = MessagePushActivity.this;
		}
	}
	
	/**
	 * 判断登录
	 */
	private void checkLogin(){
		//判断当前用户是否登录，获取用户的id
		mUserID = MXRDBManager.getInstance(MessagePushActivity.this).getLoginUserID();
	}
	
	private void setListener(){
		mPullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The fetch runs synchronously in this thread, so LOAD_NEW_INFO is sent
						// only after the fetch has queued its own result message.
						fetchNewData();
						mHandler.sendEmptyMessage(MXRConstant.LOAD_NEW_INFO);
					}
				}).start();
			}
		});
		this.setMsgReadListener();
		// Registered under the class name; onDestroy unregisters with the same key.
		MyReceiver.registerMsgListener(MessagePushActivity.class.getName(), this);
		mPullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// One is subtracted from the list position before use, so the row reported at
				// position 1 refers to mList index 0.
				showdeleteDialog(position-1);
				return true;
			}
		});
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mList!=null){
						// Uses the same offset as the long click: position 3 reads mList.get(2).
						Message message = mList.get(position-1);
						if(message!=null){
							message.setHasread(HASREAD);
							// The read flag is set on the in-memory message and saved to the
							// database before the adapter redraws.
							MXRDBManager.getInstance(mContext).updateHasRead(message);
							if(mReceivedMessageAdapter!=null){
								mReceivedMessageAdapter.notifyDataSetChanged();
							}
						}
						setMsgReadListener();
						String loginUserName = MXRDBManager.getInstance(mContext).getLoginUserName();
						// The final page URL is built from the message ID and URL plus the current
						// user's ID and name, then passed as the "MessageUrl" extra.
						String msgUrl = ConnectServer.getInstance().getFinalMsgUrl(message.getMessageID(), message.getMessageUrl(), mUserID,loginUserName);
						Intent mIntent = new Intent(mContext,MessagePushContentActivity.class);
						mIntent.putExtra("MessageUrl", msgUrl);
						startActivityForResult(mIntent,REQUEST_HASREAD);					
						}
					}
			});
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_HASREAD:
				
				break;
			}
		}
	}

	public void getNewDataFromServer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchNewData();
			}
		}).start();
	}

	private void fetchNewData(){
		// Runs on a worker thread. A null or empty server response sets noNewMsg; otherwise the
		// messages are saved, and the full inbox for mUserID is reread and posted to the handler.
		List<Message> messages = ConnectServer.getInstance().getInboxMsges(mUserID,GET_NEW_MESSAGE);
		if(messages!= null && messages.size()!=0){
			noNewMsg = false;
			MXRDBManager.getInstance(mContext).saveMessage(MXRDBManager.Tables.TABLE_INBOX, messages,mUserID);
			messages = MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID);
			mHandler.obtainMessage(MXRConstant.GET_NEW_MESSAGES, messages).sendToTarget();
		} else {
			noNewMsg = true;
			mHandler.sendEmptyMessage(NO_NEW_MSG);			
		}
	}
	
	/**
	 * 从本地数据库读取消息展示
	 */
	private void getDataFromLocalHost(){  
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts only a non-empty list, so an empty inbox leaves mList null and sets no
				// adapter.
				List<Message> list = MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID);
				if(list!= null && list.size() != 0){
					mHandler.obtainMessage(MXRConstant.GETMESSAGES, list).sendToTarget();
				}
			}
		}).start();
	}

	public void setMsgReadListener(){
		
	}
	@Override
	public void onClick(View v) {
		// Applies the same 400 ms throttle as the login screen: taps within 400 ms of the last
		// accepted one are ignored.
		if((System.currentTimeMillis()-mCurrentTime)>=400){
			this.mCurrentTime = System.currentTimeMillis();
			if(v != null){
				switch (v.getId()) {
				case R.id.iv_back:
					MessagePushActivity.this.finish();
					break;
				}
			}
		}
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
		// Unregisters before leaving so MyReceiver stops calling back into this instance; closing
		// this screen by any route starts MainManageActivity.
		MyReceiver.unregisterMsgListener(MessagePushActivity.class.getName());
		dismissDialog();
		Intent i = new Intent(MessagePushActivity.this,MainManageActivity.class);
		startActivity(i);
		super.onDestroy();
	}
	
	private void showToastDialog(String str) {
		if(!TextUtils.isEmpty(str)){
			// Dismisses the current dialog first, so mCurrentDialog only ever refers to the dialog
			// most recently shown.
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, str);
		}
	}
	
	private void dismissDialog(){
		if(mCurrentDialog != null&&mCurrentDialog.isShowing()){
			mCurrentDialog.dismiss();
		}
	}
	
	/**
	 * 删除选中的消息
	 */
	private void showdeleteDialog(int position){
		this.dismissDialog();
		// DeleteMsgDialog receives the index already shifted down by one.
		mCurrentDialog = new DeleteMsgDialog(MessagePushActivity.this,position);
		mCurrentDialog.show();
	}
	
	public void deleteMsg(int position){
		// Removes the message at the given mList index from the database, then from mList, then
		// refreshes the adapter; mList and mReceivedMessageAdapter must already exist.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(mList.get(position).getMessageID());
		String[] idArray = ids.toArray(new String[ids.size()]);
		MXRDBManager.getInstance(mContext).deleteMessage(idArray);
		this.setMsgReadListener();
		mList.remove(position);
		mReceivedMessageAdapter.notifyDataSetChanged();
		//查无消息显示
	    if(MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID)  == null || MXRDBManager.getInstance(mContext).selectMessages(MXRDBManager.Tables.TABLE_INBOX,mUserID).size() == 0){
			// The database is queried again after the deletion to decide whether the empty-inbox
			// layout should appear.
			mLinearLayout.setVisibility(View.VISIBLE);
	    }
	}


	@Override
	public void onReceiveInfo(String msg) {
		// Any received push starts a server fetch and hides the empty-inbox layout right away,
		// before the fetch returns.
		getNewDataFromServer();
		mLinearLayout.setVisibility(View.GONE);
	}
}
