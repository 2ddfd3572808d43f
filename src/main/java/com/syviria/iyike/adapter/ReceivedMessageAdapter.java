/*
 * Binds received messages to rows with alternating backgrounds, showing title, date, sender, an
 * unread mark and a thumbnail loaded through the application's FinalBitmap. Rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.syviria.iyike.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.MessagePushActivity;
import com.syviria.iyike.model.Message;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 收到的消息
 */
public class ReceivedMessageAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<Message> mMessages = null;
	private FinalBitmap mFinalBitmap = null;

	public ReceivedMessageAdapter(Activity context, List<Message> messages) {
		mContext = context;
		mMessages = messages;
		mFinalBitmap = ((MXRApplication) mContext.getApplicationContext()).getFinalBitmap();
	}

	@Override
	public int getCount() {
		return mMessages != null ? mMessages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The fail image is set on each getView call, before any display below, so a failed
		// thumbnail load shows R.drawable.vb.
		mFinalBitmap.configLoadfailImage(R.drawable.vb);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_received_item, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_msg_received);
			holder.mTitleView = (TextView) convertView.findViewById(R.id.tv_msg_received_title);
			holder.mThumbView = (ImageView) convertView.findViewById(R.id.img_msg_received);
			holder.mDateView = (TextView) convertView.findViewById(R.id.tv_msg_received_time);
			holder.mPeopleView = (TextView) convertView.findViewById(R.id.tv_msg_received_people);
			holder.mUnreadView = (ImageView) convertView.findViewById(R.id.img_msg_isimportant);
			// The holder is stored in the tag, so a reused view skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get the white-blue background and odd ones the gray-blue. The background
		// is set on every bind, so a reused row takes the color of its new position.
		if ((position % 2) == 0) {
			holder.mLinearLayout.setBackgroundResource(R.drawable.select_item_white_blue);
		} else {
			holder.mLinearLayout.setBackgroundResource(R.drawable.select_item_gray_blue);
		}

		Message message = mMessages.get(position);
		holder.mTitleView.setText(message.getMessageTitle());
		holder.mDateView.setText(message.getCreateDate());
		holder.mPeopleView.setText(message.getCreaterName());
		// The unread mark is hidden only when getHasread equals MessagePushActivity.HASREAD; any
		// other value shows it.
		holder.mUnreadView.setVisibility(message.getHasread() == MessagePushActivity.HASREAD ? View.INVISIBLE : View.VISIBLE);
		// A null or empty thumbnail path is never handed to the loader. A fixed address is
		// displayed instead, so a reused row's image view is still given a new load and a failure
		// falls back to the fail image.
		if (!TextUtils.isEmpty(message.getMessageThumbImg())) {
			mFinalBitmap.display(holder.mThumbView, message.getMessageThumbImg());
		} else {
			mFinalBitmap.display(holder.mThumbView, "www.baidu.com");
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout mLinearLayout;
		private TextView mTitleView;
		private ImageView mThumbView;
		private TextView mDateView;
		private TextView mPeopleView;
		private ImageView mUnreadView;
	}
}
