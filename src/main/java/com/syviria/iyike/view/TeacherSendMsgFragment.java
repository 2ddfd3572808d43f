/*
 * Shows the logged-in teacher's sent messages, first from the local database and then refreshed
 * from the server. refreashData shows the stored list, then on a worker thread fetches the
 * server's list, replaces the user's stored rows and posts DATA_GET. deleteSentMsg deletes one
 * message on the server, then locally. mHandler reloads the list from the database on the main
 * thread, so the adapter always reads the database. Taps open the message page; long presses open
 * DeleteSendMsgDialog with the row position.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MessageSentContentActivity;
import com.syviria.iyike.activity.TeacherReceivedMsgActivity;
import com.syviria.iyike.adapter.MySendMessageAdapter;
import com.syviria.iyike.model.MessageSent;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.List;

/**
 * 教师已发送的消息: the local Sent table is shown at once, then replaced by the server's list.
 */
public class TeacherSendMsgFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Codes that worker threads send to mHandler.
	 */
	private static final int DATA_GET = 1;
	private static final int DELETE_SUCCEED = 2;
	private static final int DELETE_FAILED = 3;

	private TeacherReceivedMsgActivity mContext = null;
	private ListView mListView = null;
	private List<MessageSent> mList = null;
	private String mUserID = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (TeacherReceivedMsgActivity) activity;
		mUserID = MXRDBManager.getInstance(activity).getLoginUserID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_message_send, container, false);
		mListView = (ListView) view.findViewById(R.id.msg_send_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		refreashData();
		return view;
	}

	public void refreashData() {
		// The stored list is shown at once; with no network nothing more happens.
		showList();
		if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MessageSent> list = ConnectServer.getInstance().getSentMsges(mUserID);
				// A null result keeps the stored rows. Otherwise all rows are deleted before the
				// new list is saved, so messages gone from the server disappear locally too.
				if (list != null) {
					MXRDBManager db = MXRDBManager.getInstance(mContext);
					db.deleteAllSentMessage(new String[] { mUserID });
					db.saveSentMessage(MXRDBManager.Tables.TABLE_SENT, list, mUserID);
					mHandler.sendEmptyMessage(DATA_GET);
				}
			}
		}).start();
	}

	public void deleteSentMsg(int position) {
		// The message is read on the calling thread by its position in mList, which must match the
		// adapter's rows.
		final MessageSent message = mList.get(position);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The local row is removed only after the server confirms; on failure it stays and
				// a toast is shown.
				if (ConnectServer.getInstance().deleteMsg(mUserID, message.getMsgSentID())) {
					MXRDBManager.getInstance(mContext).deleteSentMessage(new String[] { message.getMsgSentID() });
					mHandler.sendEmptyMessage(DELETE_SUCCEED);
				} else {
					mHandler.sendEmptyMessage(DELETE_FAILED);
				}
			}
		}).start();
	}

	private void showList() {
		mList = MXRDBManager.getInstance(mContext).selectSentMessages(MXRDBManager.Tables.TABLE_SENT, mUserID);
		mListView.setAdapter(new MySendMessageAdapter(mContext, mList));
	}

	/**
	 * With no sent message left the host switches to its "no messages" page.
	 */
	private void showNoMsgIfEmpty() {
		// mList must already be reloaded, which both handler cases do by calling showList first.
		if (mList.isEmpty()) {
			mContext.changeMsg();
			mContext.setTabSelection();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_GET:
			case DELETE_SUCCEED:
				showList();
				showNoMsgIfEmpty();
				break;
			case DELETE_FAILED:
				MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.remove_failed));
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageSent message = mList.get(position);
		String url = ConnectServer.getInstance().getFinalMsgUrl(message.getMsgSentID(), message.getMsgURL(),
				mUserID, MXRDBManager.getInstance(mContext).getLoginUserName());
		Intent intent = new Intent(mContext, MessageSentContentActivity.class);
		intent.putExtra("MESSAGEURL", url);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true marks the long press as handled, so no item click follows it.
		new DeleteSendMsgDialog(mContext, position).show();
		return true;
	}
}
