package com.syviria.iyike.manager;

import android.view.View;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.CaptureActivity;
import com.syviria.iyike.adapter.LoadInforAdapter;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

import java.util.List;

/**
 * Keeps the scan screen's progress ball and download-queue panel in step with the download queue.
 */
public class LoadQueueHelper {
	private CaptureActivity mActivity = null;

	public LoadQueueHelper(CaptureActivity activity) {
		mActivity = activity;
	}

	/**
	 * A code was scanned; the panel is redrawn from the current queue.
	 */
	public void onScanned() {
		refresh();
	}

	/**
	 * The ball shows only while books are queued; the panel lists the queue.
	 */
	public void refresh() {
		List<LoadInfor> queue = MXRDownloadManager.getInstance(mActivity).getDownloadQueue();
		boolean empty = queue == null || queue.isEmpty();
		mActivity.findViewById(R.id.progress_qiu).setVisibility(empty ? View.GONE : View.VISIBLE);
		((ListView) mActivity.findViewById(R.id.list_loadinfo)).setAdapter(empty ? null
				: new LoadInforAdapter(mActivity, queue));
	}
}
