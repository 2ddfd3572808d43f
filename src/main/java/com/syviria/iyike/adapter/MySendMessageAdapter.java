/*
 * Shows the messages the user has sent, one row each, with title, creation time, up count, comment
 * count and a thumbnail loaded through the FinalBitmap taken from MXRApplication. Rows alternate
 * between two background selectors by even and odd position. A null list yields zero rows. getItem
 * and getItemId return fixed values, so callers must read message data from the list they passed
 * in.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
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
import com.syviria.iyike.model.MessageSent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我发布的消息
 *         
 */

public class MySendMessageAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<MessageSent> mMyMessages = null;
	/**
	 * The cast requires the context's application object to be an MXRApplication; otherwise the
	 * constructor throws ClassCastException.
	 */
	private FinalBitmap mFinalBitmap = null;

	public MySendMessageAdapter(Context context, List<MessageSent> myMessages) {
		mContext = context;
		mMyMessages = myMessages;
		mFinalBitmap = ((MXRApplication) mContext.getApplicationContext())
				.getFinalBitmap();
	}

	@Override
	public int getCount() {
		if (null != mMyMessages) {
			return mMyMessages.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so row data cannot be fetched through the list view.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reapplied on every bind, so R.drawable.vb is the configured fail image whenever a
		// thumbnail here is requested.
		mFinalBitmap.configLoadfailImage(R.drawable.vb);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_message_send_item, null);

			holder = new ViewHolder();
			holder.mMyTitleView = (TextView) convertView
					.findViewById(R.id.tv_msg_sent_title);
			holder.mMyMessageTrumbView = (ImageView) convertView
					.findViewById(R.id.img_msg_received);
			holder.mMyMessageDateView = (TextView) convertView
					.findViewById(R.id.tv_msg_received_time);
			holder.mMyUp = (TextView) convertView
					.findViewById(R.id.tv_msg_praise);
			holder.mCommentNum = (TextView) convertView
					.findViewById(R.id.tv_msg_nopraise);

			holder.mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_message_send_item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions 0, 2, 4 and so on get the white/blue selector; odd positions get the gray/blue
		// one.
		if((position % 2) == 0){
			holder.mLinearLayout.setBackgroundResource(R.drawable.select_item_white_blue);
		}else{
			holder.mLinearLayout.setBackgroundResource(R.drawable.select_item_gray_blue);
		}

		holder.mMyTitleView.setText(mMyMessages.get(position).getMsgTitle());
		holder.mMyMessageDateView.setText(mMyMessages.get(position)
				.getCreateTime());
		// String.valueOf makes setText receive text; a bare int would be treated as a string
		// resource id.
		holder.mMyUp.setText(String.valueOf(mMyMessages.get(position).getUpNum()));
		holder.mCommentNum.setText(String.valueOf(mMyMessages.get(position).getCommentNum()));
		
		// 可复用
		if (!TextUtils.isEmpty(mMyMessages.get(position).getMsgIcon())) {
			mFinalBitmap.display(holder.mMyMessageTrumbView, mMyMessages.get(
					position).getMsgIcon());
		} else {
			// display is still called for an empty icon, so a recycled row gets a fresh request
			// instead of keeping the previous row's image.
			mFinalBitmap.display(holder.mMyMessageTrumbView, "www.baidu.com");
		}

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout mLinearLayout;
		public TextView mMyTitleView;
		public ImageView mMyMessageTrumbView;
		public TextView mMyMessagePeople;
		public TextView mMyMessageDateView;
		public ImageView mMyMessageImportantView;
		public TextView mMyUp;
		public TextView mCommentNum;
	}

}
