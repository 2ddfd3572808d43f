/*
 * Shows an empty-state screen with one button that opens SendMessageActivity. The host must be a
 * TeacherReceivedMsgActivity, and the launch goes through the host so that the result returns to
 * it.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.SendMessageActivity;
import com.syviria.iyike.activity.TeacherReceivedMsgActivity;

public class SendNoMsgFragment extends Fragment {

	// Activity的context
	private Activity mContext = null;
	// Button
	private Button mButton = null;

	/**
	 * 跳转发送消息页面的请求码
	 */
	private final int GET_MSG = 0x0000;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity context) {
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		mContext = (TeacherReceivedMsgActivity) context;
		super.onAttach(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layout = null;
		// Without a container no view is created and the button listener is never set.
		if (null == container)
			return null;
		layout = inflater.inflate(R.layout.no_msg_to_send, container, false);
		mButton = (Button) layout.findViewById(R.id.btn_to_send_msg);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendMessageActivity.class);
				// startActivityForResult is called on the activity, not the fragment, so the
				// result with request code GET_MSG (0) is delivered to the activity's
				// onActivityResult.
				mContext.startActivityForResult(intent, GET_MSG);
			}
		});
		return layout;
	}

}
