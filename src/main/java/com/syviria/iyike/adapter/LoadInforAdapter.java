/*
 * Binds a list of LoadInfor download records to rows that show a book name, a state button and a
 * delete button, and passes button presses on to the MXRDownloadManager singleton. Rows are
 * recycled through a ViewHolder stored as the view tag. Each button carries its row position as a
 * tag, so the click handlers look up the record in mList when the click happens. The state button
 * moves a waiting or paused record to loading only when ConnectServer reports a network, and moves
 * a loading record to paused. The LoadInfor objects in the list are changed in place.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

import java.util.List;

/**
 * 载入适配器
 * 
 */
public class LoadInforAdapter extends BaseAdapter {

	private class ViewHolder {
		private TextView bookName;// 描述下载的内容（一般为索取的手册名称）
		private Button loadCtrl;// 下载控制，0.等待下载；1.暂停下载；2.下载中 --
		// 默认是等待下载
		private Button delete;// 删除按钮。
	}

	/**
	 * Held by reference, so changes made to this list elsewhere show up once notifyDataSetChanged
	 * is called; getView and both click handlers index into it directly.
	 */
	private List<LoadInfor> mList;
	private Context mContext;

	public LoadInforAdapter(Context context, List<LoadInfor> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LoadInfor getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when earlier entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LoadInfor loadInfor = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.loadinfor_item, null);
			ViewHolder holder = new ViewHolder();
			holder.bookName = (TextView) convertView
					.findViewById(R.id.txt_bookName);
			holder.delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.loadCtrl = (Button) convertView
					.findViewById(R.id.btn_loadCtrl);
			convertView.setTag(holder);
		}

		// Read back from the tag for both new and recycled views, so the holder is always the one
		// built for this view.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.bookName.setText(loadInfor.getBookName());
		// 下载状态控制
		if (loadInfor.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
			holder.loadCtrl.setText(R.string.state_downloading);
		} else if (loadInfor.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
			holder.loadCtrl.setText(R.string.state_paused);
		} else {
			// Any other state, including LOADSTATE_WAIT, shows the waiting label.
			holder.loadCtrl.setText(R.string.state_waiting);
		}
		// The handlers read the position from these tags at click time, not from the bind-time
		// parameter.
		holder.delete.setTag(position);
		holder.loadCtrl.setTag(position);
		// 删除按钮的监听器。删除下载操作的等待队列和缓存记录即可 --
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 将下载等待队列里的Book、任务线程池内和缓存中的数据都删除
				int position = Integer.valueOf(v.getTag().toString());
				// This adapter does not change mList; notifyDataSetChanged only redraws from
				// whatever the list holds after ctrlRemoveItem returns.
				String bookGUID = mList.get(position).getBookGUID();
				MXRDownloadManager
						.getInstance(mContext)
						.ctrlRemoveItem(
								bookGUID,
								false);
				notifyDataSetChanged();
			}
		});
		holder.loadCtrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将状态切换；
				int position = Integer.valueOf(v.getTag().toString());
				LoadInfor loadInfor = mList.get(position);
				// WAIT and PAUSE share one branch. With no network a toast is shown and the state
				// is left unchanged.
				switch (loadInfor.getLoadState()) {
				case MXRConstant.LOADSTATE_WAIT:
				case MXRConstant.LOADSTATE_PAUSE:
					NetworkInfo network = ConnectServer.getInstance()
							.checkNetwork(mContext);
					if (network == null) {
						MethodUtil.getInstance().showToast(mContext,
								mContext.getString(R.string.network_error));
					} else {
						// The state is set before the item is queued, and this branch does not set
						// the button label, so the label changes on the next redraw.
						loadInfor.setLoadState(MXRConstant.LOADSTATE_LOADING);
						// 加入下载队列 --
						MXRDownloadManager.getInstance(mContext)
								.ctrlPauseOrWaitToDownload(
										loadInfor.getBookGUID());
					}
					break;
				case MXRConstant.LOADSTATE_LOADING:
					loadInfor.setLoadState(MXRConstant.LOADSTATE_PAUSE);
					// Sets the label directly on the holder from this bind, so the paused text
					// shows at once without a redraw.
					holder.loadCtrl.setText(R.string.state_paused);
					// 终止线程池任务
					MXRDownloadManager.getInstance(mContext)
							.ctrlDownloadToPause(loadInfor.getBookGUID());
					break;
				default:
					break;
				}

			}
		});
		return convertView;
	}
}
