package com.syviria.iyike.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

import java.util.List;

/**
 * 网络状态改变监听器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Downloads resume only when WiFi is connected; other network changes, including mobile data,
	 * leave them as they are.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected()) {
			// WiFi
			// 继续重新下载
			// With nothing running, the unfinished books are queued again from the database, the paused ones
			// (a cut network pauses a book) too: each goes on from its saved offset.
			MXRDownloadManager manager = MXRDownloadManager.getInstance(context);
			if (manager.getDownloadFlow() == null || !manager.getDownloadFlow().isDownloading()) {
				manager.closeDownloadFlow();
				List<LoadInfor> unfinished = MXRDBManager.getInstance(context).getDownloadInfo();
				for (LoadInfor info : unfinished) {
					info.setLoadState(MXRConstant.LOADSTATE_WAIT);
				}
				manager.ctrlAddItemsToFlow(unfinished);
			}
		}
	}
}
