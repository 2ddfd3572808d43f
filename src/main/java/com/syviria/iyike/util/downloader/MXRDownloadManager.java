/*
 * Queues book downloads, saves their state in the database and reports progress to registered
 * listeners. The shared manager owns the queue, the listeners and an in-memory map of progress per
 * guid. A DownloadFlow wraps a one-thread executor that runs one DownloadTask per submitted item,
 * in submission order. Each task loads the book's resource file list and hands every unfinished
 * file to a three-thread pool of SubDownloadThread callables. Each callable uses download() to
 * resume an HTTP range request into a file and unzips the file once it is complete. Control calls
 * (pause, prioritise, remove) stop the current flow, start a new one, reorder the queue and
 * resubmit every item that is not paused.
 */
package com.syviria.iyike.util.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.CacheProgress;
import com.syviria.iyike.model.IBookDeleteListener;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.model.ResBookInfo;
import com.syviria.iyike.model.ResFile;
import com.syviria.iyike.model.ThreadPoolFeedback;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRDebug;
import com.syviria.iyike.util.MXRException;
import com.syviria.iyike.util.MXRFileListManager;
import com.syviria.iyike.util.MethodUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class MXRDownloadManager {
	/**
	 * Replaced with the application context on every getInstance call. It is used for database
	 * access, string lookup and toasts.
	 */
	private static Context sContext = null;

	/**
	 * Thirty seconds in milliseconds, used as both the connect timeout and the read timeout of
	 * each range request.
	 */
	private final int TIME_OUT = 30 * 1000;

	/**
	 * Size of the byte buffer each read in download() fills. It is also the largest step by which
	 * the resume offset advances per loop pass.
	 */
	private final int BUFFER_SIZE = 8 * 1024; // 8K

	/**
	 * Keyed by the listener's toString(), so unregisterDownloadListener needs that same string.
	 * release() sets this to null and registerDownloadListener creates it again. Guarded by
	 * mDownloadListenerLock.
	 */
	private HashMap<String, IDownloadListener> mDownloadListeners = new HashMap<String, IDownloadListener>();
	
	/**
	 * Keyed by toString() like the download listeners, but no lock guards it. This class only
	 * stores the listeners and hands the map out.
	 */
	private HashMap<String, IBookDeleteListener> mBookDeleteListeners = new HashMap<String, IBookDeleteListener>();
	
	private static MXRDownloadManager sDownloadManager = null;

	/**
	 * Total bytes downloaded per book guid, kept in memory. getCachedProgressData fills an entry
	 * from the database rows the first time it is read.
	 */
	private Map<String, Long> mProgressDataMap = new HashMap<String, Long>();

	/**
	 * Ordered list of queued items. Position matters: prioritising moves an item to index 0, and
	 * restarts submit items in list order. The controller methods change it while holding the
	 * manager's monitor.
	 */
	private List<LoadInfor> mDownloadQueue = null;

	/**
	 * Replaced on every control call. Tasks still running in an old flow read that old flow's
	 * flags.
	 */
	private DownloadFlow mDownloadFlow = null;

	/**
	 * Static and created lazily by getInstance, so it is bound to the Looper of the thread that
	 * makes that call. release() clears its pending messages and sets it to null.
	 */
	private static MXRHandler mHandler = null;
	
	/**
	 * Serialises reads and writes of the progress data, both the database rows and the in-memory
	 * map, across the three sub-download threads.
	 */
	private Object mDBLock = new Object();
	
	private Object mDownloadListenerLock = new Object();

	public MXRDownloadManager() {
	}

	/**
	 * Every call refreshes sContext. The first call, and the first call after release(), must come
	 * from a thread that has a Looper, because that call creates the Handler.
	 */
	public static MXRDownloadManager getInstance(Context context) {
		sContext = context.getApplicationContext();
		if (sDownloadManager == null) {
			synchronized (MXRDownloadManager.class) {
				sDownloadManager = new MXRDownloadManager();
			}
		}

		if (mHandler == null) {
			mHandler = new MXRHandler(sDownloadManager);
		}

		return sDownloadManager;
	}

	/**
	 * Runs on the handler's thread. A progress message carries the LoadInfor to pass to every
	 * download listener. Each of the three exception codes shows a long toast. Any other code is
	 * ignored.
	 */
	public void onMXRHandler(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case MXRHandler.SEND_DOWNLOAD_PROGRESS:

			synchronized (mDownloadListenerLock) {
				LoadInfor loadInfo = (LoadInfor) msg.obj;
				Collection<IDownloadListener> listeners = mDownloadListeners
						.values();
				for (IDownloadListener l : listeners) {
					l.onDownLoading(loadInfo);
				}
			}

			break;
		case MXRHandler.EXCEPTION_NETWORK:

			if (sContext != null) {
				MethodUtil
						.getInstance()
						.showCustomToast(
								sContext,
								sContext.getString(R.string.network_conn_exception),
								Toast.LENGTH_LONG);
			}

			break;
		case MXRHandler.EXCEPTION_DISK_FULL:

			if (sContext != null) {
				MethodUtil.getInstance().showCustomToast(sContext,
						sContext.getString(R.string.disk_full),
						Toast.LENGTH_LONG);
			}

			break;
		case MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION:
			if (sContext != null) {
				MethodUtil.getInstance().showCustomToast(sContext,
						sContext.getString(R.string.mxr_download_exception),
						Toast.LENGTH_LONG);
			}
			break;
		}
	}

	/**
	 * Registering the same listener object again replaces the earlier entry, because the key comes
	 * from the same toString().
	 */
	public void registerDownloadListener(IDownloadListener l) {
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners == null) {
				mDownloadListeners = new HashMap<String, IDownloadListener>();
			}
			mDownloadListeners.put(l.toString(), l);
		}
	}
	
	public void registerBookDeleteListener(IBookDeleteListener l) {
		if (mBookDeleteListeners == null) {
			mBookDeleteListeners = new HashMap<String, IBookDeleteListener>();
		}
		mBookDeleteListeners.put(l.toString(), l);
	}
	
	/**
	 * Returns the live map, not a copy, and it is null after release().
	 */
	public HashMap<String, IBookDeleteListener> getBookDeleteListeners(){
		return mBookDeleteListeners;
	}

	/**
	 * The key must be the toString() of the listener as it was at registration.
	 */
	public void unregisterDownloadListener(String key) {
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				mDownloadListeners.remove(key);
			}
		}
	}
	
	public void unregisterBookDeleteListener(String key) {
		if (mBookDeleteListeners != null) {
			mBookDeleteListeners.remove(key);
		}
	}

	// releases the current download and prepares a new flow
	public void closeAndCreateNewDownloadFlow() {
		// Stopping first matters. stopDownload calls shutdownNow, which interrupts the running
		// task and drops queued tasks, and it sets the old flow's closed flag. That flag silences
		// the database and listener updates of work still finishing. The queue and the progress
		// map are kept.
		if (mDownloadFlow != null) {
			closeDownloadFlow();
		}
		// recreate the data
		createNewDownloadFlow();
	}

	// for download logic
	private void createNewDownloadFlow() {
		// A new flow has no executor until its first startDownload. The collections are recreated
		// only if release() nulled them, so the existing queue carries over.
		mDownloadFlow = new DownloadFlow();
		if (mDownloadListeners == null) {
			mDownloadListeners = new HashMap<String, IDownloadListener>();
		}

		if (mDownloadQueue == null) {
			mDownloadQueue = new ArrayList<LoadInfor>();
		}

		if (mProgressDataMap == null) {
			mProgressDataMap = new HashMap<String, Long>();
		}
	}

	/**
	 * After this, getDownloadFlow returns null until a ctrl* method or
	 * closeAndCreateNewDownloadFlow builds a new flow.
	 */
	public void closeDownloadFlow() {
		if (mDownloadFlow != null) {
			mDownloadFlow.stopDownload();
			mDownloadFlow = null;
		}
	}

	/**
	 * Stops the flow first so its running tasks see the closed and paused flags before the
	 * listeners and the handler go away. download() checks the handler for null before posting
	 * progress. The queue itself is not cleared.
	 */
	public void release() {
		closeDownloadFlow();

		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				mDownloadListeners.clear();
				mDownloadListeners = null;
			}
		}

		if (mBookDeleteListeners != null) {
			mBookDeleteListeners.clear();
			mBookDeleteListeners = null;
		}
		if (mProgressDataMap != null) {
			mProgressDataMap.clear();
			mProgressDataMap = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	public DownloadFlow getDownloadFlow() {
		return mDownloadFlow;
	}

	public List<LoadInfor> getDownloadQueue() {
		return this.mDownloadQueue;
	}

	/**
	 * Returns 0 when the queue is null or empty.
	 */
	public int getDownloadQueueCount() {
		int iCount = 0;
		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			iCount = mDownloadQueue.size();
		}
		return iCount;
	}

	/**
	 * Runs under the manager's monitor, the same one that readyToDownload and pauseDownload take
	 * around the queue. A guid that is already queued is ignored further down.
	 */
	public synchronized void ctrlAddItemToFlow(Book book, boolean isPreview) {
		if (mDownloadFlow == null) {
			createNewDownloadFlow();
		}
		mDownloadFlow.addDownloadItem(book, isPreview);
	}

	/**
	 * The add submits a task to the current flow. ctrlPauseOrWaitToDownload then stops that flow
	 * and resubmits the queue with this book at the front in the LOADING state.
	 */
	public synchronized void ctrlAddItemToFlowForPriority(Book book,boolean isPreview) {
		ctrlAddItemToFlow(book, isPreview);

		ctrlPauseOrWaitToDownload(book.getGUID());
	}

	/**
	 * Replaces the whole queue with the given list and submits every item in it that is not
	 * paused.
	 */
	public synchronized void ctrlAddItemsToFlow(List<LoadInfor> listDownloadInfo) {
		if (mDownloadFlow == null) {
			createNewDownloadFlow();
		}
		mDownloadFlow.addDownloadItems(listDownloadInfo);
	}

	/**
	 * The delete flag is set on the old flow before it is stopped. Its download() calls then skip
	 * saving progress and swallow errors instead of pausing the book. Next come removing the item,
	 * deleting the progress and book rows, and optionally deleting the files. Last, every
	 * remaining item that is not paused is resubmitted.
	 */
	public synchronized void ctrlRemoveItem(final String guid, boolean isForDeltaUpdate) {
		if (mDownloadFlow != null) {
			mDownloadFlow.setDelState(true);
		}

		closeAndCreateNewDownloadFlow();

		LoadInfor curDownloadInfo = null;
		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			for (LoadInfor loadInfo : mDownloadQueue) {
				if (loadInfo.getBookGUID().equals(guid)) {
					curDownloadInfo = loadInfo;
					break;
				}
			}

			if (curDownloadInfo != null) {
				mDownloadQueue.remove(curDownloadInfo);
			}
		}

		deleteProgressDataByID(guid);
		MXRDebug.print("remove cache prgress of related guid:" + guid);
		MXRDBManager.getInstance(sContext).deleteBook(guid);
		// A delta update keeps the files on disk. Otherwise every resource file is reset to state
		// 0, the unfinished state that DownloadTask downloads, and the book folder is deleted.
		if(!isForDeltaUpdate){	
			MXRFileListManager mxrFileListManager = new MXRFileListManager();
			mxrFileListManager.setAllResFileState(MXRDownloadManager.sContext, guid, 0);
			
			// The folder is deleted on a separate thread so this synchronized call does not wait
			// on disk work. Nothing orders it against tasks resubmitted below.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					FileOperator.delFolder(
							ARUtil.getInstance().getBookAbsolutePath(guid));
				}
			}).start();
							
		}

		// Every item that is not paused gets its own DownloadTask. The flow's one-thread executor
		// runs them one after another in queue order.
		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getLoadState() != MXRConstant.LOADSTATE_PAUSE) {
					if(mDownloadFlow != null)mDownloadFlow.startDownload(downloadInfo);
				}
			}
		}
	}

	/**
	 * Makes guid the active item. The current LOADING item is demoted to WAIT and moved to the
	 * front, then guid is put ahead of it. Example: [A LOADING, B WAIT, C WAIT], called with C,
	 * gives [A, B, C] and then [C LOADING, A WAIT, B WAIT]. All three are resubmitted and C runs
	 * first.
	 */
	public synchronized void ctrlPauseOrWaitToDownload(String guid) {
		// first wait to download
		closeAndCreateNewDownloadFlow();

		MXRDBManager.getInstance(sContext).updateDownloadStateForBook(
				guid, MXRConstant.LOADSTATE_LOADING);

		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			for (LoadInfor obj : mDownloadQueue) {
				if (obj != null && obj.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
					ctrlDownloadingtoFirstWait(obj.getBookGUID());
					
					MXRDBManager.getInstance(sContext).updateDownloadStateForBook(
							obj.getBookGUID(), MXRConstant.LOADSTATE_WAIT);
					
					break;
				}
			}
		}

		// If guid is not queued, nothing is resubmitted and the fresh flow stays idle, because the
		// old flow has already been stopped.
		LoadInfor firstDownloadInfo = null;
		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					firstDownloadInfo = downloadInfo;
					break;
				}
			}
			if (firstDownloadInfo != null) {
				// Rebuilding through a temporary list puts the item at index 0 and keeps the
				// relative order of the others.
				List<LoadInfor> tempList = new ArrayList<LoadInfor>();

				firstDownloadInfo.setLoadState(MXRConstant.LOADSTATE_LOADING);
				tempList.add(firstDownloadInfo);
				mDownloadQueue.remove(firstDownloadInfo);
				tempList.addAll(mDownloadQueue);
				mDownloadQueue.clear();
				mDownloadQueue.addAll(tempList);
				if (mDownloadQueue != null && mDownloadQueue.size() != 0) {
					for (LoadInfor downloadInfo : mDownloadQueue) {
						if (downloadInfo.getLoadState() != MXRConstant.LOADSTATE_PAUSE) {
							if(mDownloadFlow != null)mDownloadFlow.startDownload(downloadInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Not synchronized itself. The only caller shown, ctrlPauseOrWaitToDownload, holds the
	 * manager's monitor. An unknown guid leaves the queue unchanged.
	 */
	public void ctrlDownloadingtoFirstWait(String guid) {
		LoadInfor firstWaitInfo = null;
		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					firstWaitInfo = downloadInfo;
					break;
				}
			}
			if (firstWaitInfo != null) {
				List<LoadInfor> tempList = new ArrayList<LoadInfor>();

				firstWaitInfo.setLoadState(MXRConstant.LOADSTATE_WAIT);
				tempList.add(firstWaitInfo);
				mDownloadQueue.remove(firstWaitInfo);
				tempList.addAll(mDownloadQueue);
				mDownloadQueue.clear();
				mDownloadQueue.addAll(tempList);
			}
		}
	}

	// pause downloading, start next one
	public synchronized void ctrlDownloadToPause(String guid) {
		// Only a WAIT item after the paused one is promoted, never one before it. Example: pausing
		// A in [A LOADING, B PAUSE, C WAIT] leaves B, promotes C, and then only C is resubmitted.
		closeAndCreateNewDownloadFlow();

		MXRDBManager.getInstance(sContext).updateDownloadStateForBook(
				guid, MXRConstant.LOADSTATE_PAUSE);

		MXRDebug.print("ctrlDownloadToPause---guid:" + guid);
		if (mDownloadQueue != null && mDownloadQueue.size() != 0) {

			for (LoadInfor loadInfor : mDownloadQueue) {
				if (loadInfor.getBookGUID().equals(guid)) {
					loadInfor.setLoadState(MXRConstant.LOADSTATE_PAUSE);
					MXRDebug.print("ctrlDownloadToPause set paused");
					int position = mDownloadQueue.indexOf(loadInfor);
					if (mDownloadQueue.size() > 1) {
						for (int i = position + 1; i < mDownloadQueue.size(); i++) {
							LoadInfor nloadInfor = mDownloadQueue.get(i);
							if (nloadInfor.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
								nloadInfor
										.setLoadState(MXRConstant.LOADSTATE_LOADING);
								break;
							}
						}
					}
					break;
				}
			}

			// start downloading item in queue
			boolean hasDownloadItem = false;
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getLoadState() != MXRConstant.LOADSTATE_PAUSE) {
					if(mDownloadFlow != null){
						hasDownloadItem = true;
						mDownloadFlow.startDownload(downloadInfo);
					}
				}
			}

			// When nothing was resubmitted, no task will refresh the listeners, so the queue view
			// is told about the pause directly.
			if (!hasDownloadItem) {
				synchronized (mDownloadListenerLock) {
					Collection<IDownloadListener> listeners = mDownloadListeners
							.values();
					for (IDownloadListener l : listeners) {
						l.onUpdateQueueView();
						MXRDebug.print("paused---and no other download item, call onUpdateQueueView");
					}
				}
			}
		}
	}

	/**
	 * Stores the absolute byte offset reached in one URL. download() reads it back as the resume
	 * point.
	 */
	private void saveProgressDataToDB(String url, long downloadedProgress,
			String guid) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).saveCacheProgress(guid, url,
					downloadedProgress);
		}
	}

	private long getSavedProgressDataFromDB(String url) {
		synchronized (mDBLock) {
			return MXRDBManager.getInstance(sContext).getCacheProgress(url);
		}
	}

	/**
	 * Clears both the database progress rows and the in-memory total for the book, all under one
	 * lock.
	 */
	public void deleteProgressDataByID(String guid) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).deleteCacheProgress(guid);
			deleteCachedData(guid);
		}
	}

	/**
	 * Removes a single URL's row only, so that file restarts from offset 0. The caller resets the
	 * in-memory total itself.
	 */
	private void deleteProgressDataByURL(String guid, String url) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).deleteCacheProgress(guid, url);
		}
	}

	/**
	 * When isFinished is true the value replaces the total; otherwise it is added. Example: a
	 * total of 4096 plus (8192, false) gives 12288, then (500, true) gives 500. Calls are ignored
	 * after release() nulls the map.
	 */
	public void cacheProgressData(String guid, long progress,
			boolean isFinished) {
		synchronized (mDBLock) {
			if (mProgressDataMap != null) {
				if (isFinished) {
					mProgressDataMap.put(guid, progress);
				} else {
					mProgressDataMap.put(guid, mProgressDataMap.get(guid) != null ? progress
							+ mProgressDataMap.get(guid) : progress
							);
				}
			}
		}
	}

	/**
	 * A missing entry is rebuilt by summing the book's database rows and storing that sum.
	 * Example: rows of 1000 and 2500 give 3500. Returns 0 when the map is null or the database
	 * returns no list.
	 */
	public long getCachedProgressData(String guid) {
		if (mProgressDataMap == null) {
			return 0;
		} else {
			Long cacheObj = mProgressDataMap.get(guid);
			if (cacheObj == null) {
				List<CacheProgress> progressList = MXRDBManager
						.getInstance(sContext).getCaches(guid);
				if (progressList != null) {
					long progress = 0l;
					for (CacheProgress cacheProgress : progressList) {
						progress += cacheProgress.getProgress();
					}
					cacheProgressData(guid, progress, true);
					return progress;
				}
			} else {
				return cacheObj;
			}
		}
		return 0;
	}

	/**
	 * Only the in-memory entry is removed. The next getCachedProgressData call rebuilds it from
	 * the database.
	 */
	public void deleteCachedData(String guid){
		if (mProgressDataMap != null) {
			mProgressDataMap.remove(guid);
		}
	}
	
	// --------------------------------download
	// flow-------------------------------------------
	public class DownloadFlow {
		/**
		 * One thread, created on the first startDownload, so the DownloadTasks of this flow run
		 * one at a time.
		 */
		private ExecutorService mExecutorService;
		/**
		 * Set by pauseDownload and stopDownload. It ends every read loop in this flow, and
		 * startDownload or readyToDownload clear it.
		 */
		private boolean mIsPaused = false;
		private boolean mIsDownloading = false;
		/**
		 * Set only by stopDownload and never cleared. Work that runs late in a stopped flow checks
		 * it and skips database and listener updates.
		 */
		private boolean mIsClosed = false;
		/**
		 * Set by ctrlRemoveItem. download() then neither saves progress nor pauses the book on
		 * errors, and its exceptions are dropped.
		 */
		private boolean mIsDoDel = false;
		/**
		 * Set by DownloadTask.run and cleared by pauseDownload and stopDownload. download()
		 * returns at once while it is null.
		 */
		private LoadInfor mCurrentDownloadObj = null;

		public DownloadFlow() {
		}

		/**
		 * A guid that is already queued returns without notifying anyone. A new item is appended
		 * in WAIT. A book row is saved only if none exists, with the read time set to now when the
		 * given one is 0. Then the listeners refresh and a task is queued behind any earlier ones.
		 */
		public void addDownloadItem(Book book, boolean isPreview) {
			if (mDownloadQueue == null) {
				mDownloadQueue = new ArrayList<LoadInfor>();
			}
			if (mDownloadQueue.size() > 0) {
				boolean isGUIDExist = false;
				for (LoadInfor loadInfo : mDownloadQueue) {
					if (loadInfo.getBookGUID().equals(book.getGUID())) {
						isGUIDExist = true;
						break;
					}
				}
				if (isGUIDExist) {
					return;
				}
			}
			LoadInfor downloadInfo = new LoadInfor(book.getGUID(), book.getBookName(),
					book.getTotalSize(), MXRConstant.LOADSTATE_WAIT,
					book.getFileListURL(), isPreview);
			mDownloadQueue.add(downloadInfo);

			Book storedBook = MXRDBManager.getInstance(sContext).getBook(
					book.getGUID());
			if (storedBook == null) {
				storedBook = new Book();
				storedBook.setBookName(book.getBookName());
				storedBook.setGUID(book.getGUID());
				storedBook.setISBN(book.getISBN());
				storedBook.setTotalSize(book.getTotalSize());
				storedBook.setLoadState(MXRConstant.LOADSTATE_WAIT);
				if (book.getReadTime() == 0) {
					storedBook.setReadTime(System.currentTimeMillis());
				} else {
					storedBook.setReadTime(book.getReadTime());
				}
				storedBook.setBookType(book.getBookType());
				storedBook.setCoverImagePath(book.getCoverImagePath());
				storedBook.setCreateDate(book.getCreateDate());
				storedBook.setFileListURL(book.getFileListURL());

				MXRDBManager.getInstance(sContext).saveBook(storedBook);
			}

			synchronized (mDownloadListenerLock) {
				Collection<IDownloadListener> listeners = mDownloadListeners
						.values();
				for (IDownloadListener l : listeners) {
					l.onUpdateQueueView();
					MXRDebug.print("onUpdateQueueView---5");
				}
			}

			startDownload(downloadInfo);
		}

		/**
		 * Assigns a new list, so a list obtained earlier from getDownloadQueue no longer reflects
		 * the queue.
		 */
		public void addDownloadItems(List<LoadInfor> listDownloadInfo) {
			mDownloadQueue = new ArrayList<LoadInfor>();
			mDownloadQueue.addAll(listDownloadInfo);

			synchronized (mDownloadListenerLock) {
				Collection<IDownloadListener> listeners = mDownloadListeners
						.values();
				for (IDownloadListener l : listeners) {
					l.onUpdateQueueView();
					MXRDebug.print("onUpdateQueueView---6");
				}
			}

			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getLoadState() != MXRConstant.LOADSTATE_PAUSE) {
					startDownload(downloadInfo);
				}
			}
		}

		public void setDelState(boolean state) {
			mIsDoDel = state;
		}

		public LoadInfor getCurDownloadObj() {
			return mCurrentDownloadObj;
		}

		/**
		 * Takes the manager's monitor because the controller methods change the queue under it. In
		 * a closed flow only the in-memory state changes. A guid that is not queued does nothing
		 * beyond clearing the pause flag.
		 */
		private void readyToDownload(String guid) {
			mIsPaused = false;

			synchronized (MXRDownloadManager.this) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					downloadInfo.setLoadState(MXRConstant.LOADSTATE_LOADING);
					if (!mIsClosed) {
						MXRDBManager.getInstance(sContext)
								.updateDownloadStateForBook(guid,
										MXRConstant.LOADSTATE_LOADING);
						synchronized (mDownloadListenerLock) {
							Collection<IDownloadListener> listeners = mDownloadListeners
									.values();
							for (IDownloadListener l : listeners) {
								l.onUpdateQueueView();
								MXRDebug.print("onUpdateQueueView---7");
							}
						}
					} else {
						MXRDebug.print("readyToDownload---not exec");
					}
					break;
				}
			}
			}
		}

		/**
		 * Start download by one TASK and the TASK will creates 3 sub-TASKs
		 * (threads) to do the download's multi-threading work
		 * 
		 * @param downloadInfo
		 *            the download information
		 */
		private void startDownload(LoadInfor downloadInfo) {

			// Resetting the flags lets a flow that was paused run newly submitted tasks. Each call
			// queues another DownloadTask, even for an item queued before.
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(1);
			}
			mIsDownloading = true;

			mIsPaused = false;

			mExecutorService.execute(new DownloadTask(downloadInfo));
		}

		/**
		 * Called from download() on errors and from DownloadTask when data is missing. Clearing
		 * the current object and setting the pause flag stops every sub-download of this flow. The
		 * next WAIT item is only marked LOADING here; a task already queued in the executor is
		 * what runs it.
		 */
		public void pauseDownload(String guid) {
			if (mDownloadQueue == null) {
				MXRDebug.printError("pauseDownload---mDownloadQueue == null");
				return;
			}

			MXRDBManager.getInstance(sContext).updateDownloadStateForBook(
					guid, MXRConstant.LOADSTATE_PAUSE);
			mCurrentDownloadObj = null;
			mIsPaused = true;

			synchronized (MXRDownloadManager.this) {
			for (LoadInfor loadInfor : mDownloadQueue) {
				if (loadInfor.getBookGUID().equals(guid)) {
					loadInfor.setLoadState(MXRConstant.LOADSTATE_PAUSE);
					int position = mDownloadQueue.indexOf(loadInfor);

					if (mDownloadQueue.size() > 1) {
						for (int i = position + 1; i < mDownloadQueue.size(); i++) {
							LoadInfor nloadInfor = mDownloadQueue.get(i);

							if (nloadInfor.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
								nloadInfor
										.setLoadState(MXRConstant.LOADSTATE_LOADING);
								mIsDownloading = true;
								MXRDebug.print("pauseDownload---download next");
								break;
							}
						}
					}

					if (!mIsClosed) {
						synchronized (mDownloadListenerLock) {
							Collection<IDownloadListener> listeners = mDownloadListeners
									.values();
							for (IDownloadListener l : listeners) {
								l.onUpdateQueueView();
								MXRDebug.print("onUpdateQueueView---1");
							}
						}
					}
					break;
				}
			}
			}
		}

		public void stopDownload() {
			// A flow whose executor was never created is left untouched, and mIsClosed stays
			// false. shutdownNow interrupts the DownloadTask thread, and the flag changes make its
			// sub-downloads leave their read loops.
			if (mExecutorService != null) {
				mExecutorService.shutdownNow();
				mIsClosed = true;
				mIsPaused = true;
				mIsDownloading = false;
				mCurrentDownloadObj = null;
			}
		}

		/**
		 * Casting to ThreadPoolExecutor works because the executor comes from
		 * Executors.newFixedThreadPool. Returns false when no executor exists or none of its
		 * threads is active.
		 */
		public boolean isDownloading() {
			boolean isDownloading = true;
			if (mExecutorService != null) {
				int activeCount = ((ThreadPoolExecutor) mExecutorService)
						.getActiveCount();
				if (activeCount == 0) {
					isDownloading = false;
				}
			}else{
				isDownloading = false;
			}
			return isDownloading;
		}

		/**
		 * @param url
		 *            the url address of file which need to download or resume
		 *            downloading
		 * @param path
		 *            the store path of downloaded file
		 */
		private void download(String url, String path, String guid)
				throws MalformedURLException, SocketTimeoutException,
				IOException, MXRException {
			// Returns without error when the flow is stopped or no item is current. The finally
			// block is not reached on these early returns.
			if (!mIsDownloading || mCurrentDownloadObj == null) {
				return;
			}

			// Pausing stops only files that belong to the current book.
			if (mIsPaused && guid.equals(mCurrentDownloadObj.getBookGUID())) {
				return;
			}

			HttpURLConnection httpConnection = null;

			RandomAccessFile raf = null;
			BufferedInputStream bis = null;
			long nEndPos = 0;
			long nStartPos = 0;
			// The key is the full URL including the query string that DownloadTask appends. A
			// different query therefore means a different resume entry.
			nStartPos = getSavedProgressDataFromDB(url); // disk-cache
			MXRDebug.print("guid:" + guid + " url:" + url);
			MXRDebug.print("nStartPos:" + nStartPos);

			int fetchSize = 0;
			long writeTime = System.currentTimeMillis();
			try {
				// The range request uses this connection. getFileSizeFromServer opens a separate
				// connection only to learn the length.
				httpConnection = (HttpURLConnection) new URL(
						MethodUtil.getInstance().encode(url)).openConnection();

				// HttpURLConnection.getContentLength returns an int and reports -1 when the length
				// is unknown. The -1 case is treated as an error just below.
				nEndPos = getFileSizeFromServer(url);
				if (nEndPos < 0)
					throw new IOException("file size unavailable: " + nEndPos);

				// A negative size from getFileSizeFromServer (-1 unknown, -2 HTTP error) is
				// reported as an I/O error above. The finally block still runs,
				// so a file whose saved offset equals its size (say 5000 of 5000) is unzipped
				// without another request.
				if (nStartPos >= nEndPos)
					return;
				// Sizing the file to its full length before seeking lets writes start at the
				// resume offset, even beyond what is already on disk.
				raf = new RandomAccessFile(path, "rw");

				raf.setLength(nEndPos);
				raf.seek(nStartPos);

				// An open-ended range from the saved offset. Example: an offset of 4096 sends
				// bytes=4096-. HTTP header names are case-insensitive, so RANGE works.
				String sProperty = "bytes=" + nStartPos + "-";

				httpConnection.setReadTimeout(TIME_OUT);
				httpConnection.setConnectTimeout(TIME_OUT);
				httpConnection.setRequestProperty("Keep-Alive", "300");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setRequestProperty("RANGE", sProperty);

				httpConnection.connect();

				bis = new BufferedInputStream(httpConnection.getInputStream());

				byte[] buffer = new byte[BUFFER_SIZE];

				// The loop ends on pause or stop, at end of stream, or once the offset reaches the
				// server's length.
				while (mIsDownloading && !mIsPaused) {
					int nRead = bis.read(buffer);

					if (nRead <= 0 || nStartPos >= nEndPos) {
						break;
					}

					raf.write(buffer, 0, nRead);
					nStartPos += nRead;
					// bytes read since the last progress update
					fetchSize += nRead;

					// Progress is throttled to about once a second. The bytes gathered since the
					// last update are added to the book total under the shared lock, and a
					// progress message is posted to the handler's thread.
					if (System.currentTimeMillis() - writeTime > 1000) {
						writeTime = System.currentTimeMillis();
						cacheProgressData(guid, fetchSize, false);
						fetchSize = 0;
						if (!mIsClosed) {
							if (MXRDownloadManager.mHandler != null) {
								Message msg = new Message();
								msg.what = MXRHandler.SEND_DOWNLOAD_PROGRESS;
								msg.obj = mCurrentDownloadObj;

								MXRDownloadManager.mHandler.sendMessage(msg);
							}
						}
					}
				}

				// Runs after the loop whether it completed or was paused. It adds the last partial
				// delta and saves the absolute offset so the next attempt resumes there.
				if (!mIsDoDel) {
					// after the loop, cache the remaining progress
					cacheProgressData(guid, fetchSize, false);
					saveProgressDataToDB(url, nStartPos, guid); // save cache
					MXRDebug.print("onDownLoading---2");
				}
				// These listeners are called directly on this pool thread, not through the
				// handler.
				if (!mIsClosed) {
					synchronized (mDownloadListenerLock) {
						Collection<IDownloadListener> listeners = mDownloadListeners
								.values();
						for (IDownloadListener l : listeners) {
							l.onDownLoading(mCurrentDownloadObj);
							MXRDebug.print("onDownLoading---finish");
						}
					}
				}

				// close before the finished file is unzipped
				raf.close();
				raf = null;
				bis.close();
				httpConnection.disconnect();
			} catch (MalformedURLException e) {
				if (!mIsDoDel) {
					saveProgressDataToDB(url, nStartPos, guid);
					pauseDownload(guid);
					throw e;
				}
			} catch (SocketTimeoutException e) {
				if (!mIsDoDel) {
					saveProgressDataToDB(url, nStartPos, guid);
					pauseDownload(guid);
					throw e;
				}
			} catch (IOException e) {
				if (!mIsDoDel) {
					saveProgressDataToDB(url, nStartPos, guid);
					pauseDownload(guid);
					throw e;
				}
			} finally {
				// Unzips only a file whose offset reached the server length, and only when that
				// length is non-zero. The archive is extracted into its own directory:
				// /a/b/res.zip goes into /a/b/. The archive is deleted whether or not the unzip
				// succeeds.
				if (nStartPos != 0 && nStartPos == nEndPos) {
					File oldZip = new File(path);
					if (path.endsWith("zip") && oldZip.exists()) {
						boolean result = FileOperator
								.unzip(oldZip,
										path.substring(0,
												path.lastIndexOf('/') + 1));
						oldZip.delete();
						// After a failed unzip, the URL's row is dropped so the file restarts at
						// 0. The book total is rebuilt from the remaining rows, and MXRException
						// is thrown, which overrides any exception already leaving the try.
						if (!result) {
							MXRDebug.printError("error unzip failed");
							MXRDebug.printError("error downloadURL:" + url);
							deleteProgressDataByURL(guid, url);
							deleteCachedData(guid);
							long newCachedData = getCachedProgressData(guid);
							cacheProgressData(guid, newCachedData, true);
							throw new MXRException("UnZip File Error!");
						}
						MXRDebug.print("unzip completed");
					}
				}

				// Closes whatever is still open. raf is already null after the normal close above.
				try {
					if (raf != null) {
						raf.close();
					}

					if (bis != null) {
						bis.close();
					}

					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				} catch (IOException e) {
					MXRDebug.printError("stream close failed");
				}
			}
		}

		/**
		 * Get the size of file from specific url
		 * 
		 * @param specURL
		 *            the url address of file
		 * @return the size of file
		 */
		private long getFileSizeFromServer(String specURL) {
			long fileSize = -1;
			URL url;
			HttpURLConnection httpConn = null;
			try {
				url = new URL(MethodUtil.getInstance().encode(specURL));
				httpConn = (HttpURLConnection) url
						.openConnection();
				fileSize = httpConn.getContentLength();
				if (httpConn.getResponseCode() >= 400) {
					return -2; // -2 represent access is error
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			return fileSize;
		}

		private long getFileSizeFromServer(HttpURLConnection httpConn) {
			long fileSize = -1;
			try {
				if (httpConn.getResponseCode() >= 400) {
					return -2; // -2 represent access is error
				}
				String sHeader;
				for (int i = 1;; i++) {
					sHeader = httpConn.getHeaderFieldKey(i);
					if (sHeader != null) {
						if (sHeader.equals("Content-Length")) {
							fileSize = Integer.parseInt(httpConn
									.getHeaderField(sHeader));
							break;
						}
					} else
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fileSize;
		}

		/**
		 * The sub-TASK of downloading file which will be download in the
		 * thread-pool
		 * 
		 * 
		 */
		private class SubDownloadThread implements Callable<ThreadPoolFeedback> {
			private String mDownloadURL = null;

			private String mSavePath = null;

			private String mGuid = null;

			public SubDownloadThread(String downloadURL, String savePath,
					String guid) {
				this.mDownloadURL = downloadURL;
				this.mSavePath = savePath;
				this.mGuid = guid;
			}

			@Override
			public ThreadPoolFeedback call() throws Exception {

				ThreadPoolFeedback feedback = new ThreadPoolFeedback();
				try {
					download(mDownloadURL, mSavePath, mGuid);
					feedback.setGuid(mGuid);
				} catch (SocketTimeoutException e) {
					feedback.setErrorCode(-1);
					e.printStackTrace();
				} catch (MalformedURLException e) {
					feedback.setErrorCode(-2);
					e.printStackTrace();
				} catch (IOException e) {
					feedback.setErrorCode(-3);
					e.printStackTrace();
				} catch (MXRException e) {
					feedback.setErrorCode(-4);
					e.printStackTrace();
				}
				return feedback;
			}

		}

		/**
		 * TASK of download, it downloads all unfinished resource files of one
		 * book through a pool of sub-TASKs
		 * 
		 * 
		 */
		private class DownloadTask implements Runnable {

			/**
			 * At most three files of one book download at the same time.
			 */
			private final int SIMULTANEOUS_DOWNLOAD_THREAD_NUM = 3;

			private LoadInfor downloadInfo = null;

			private ResBookInfo mResBookInfo = null;

			private ExecutorService mSubTaskPool = null;

			private DownloadTask(LoadInfor downloadInfo) {
				this.downloadInfo = downloadInfo;
			}

			@Override
			public void run() {
				// Set before readyToDownload, because download() returns at once while the current
				// object is null.
				mCurrentDownloadObj = downloadInfo;
				mSubTaskPool = Executors
						.newFixedThreadPool(SIMULTANEOUS_DOWNLOAD_THREAD_NUM);
				readyToDownload(downloadInfo.getBookGUID());
				mIsDownloading = true;

				// download info prepared
				MXRFileListManager mxrFileListManager = new MXRFileListManager();
				mResBookInfo = mxrFileListManager.getBookInfo(sContext,
						downloadInfo.getBookGUID(), true);

				// Without file-list data the book is paused and the task ends.
				if (mResBookInfo == null) {
					pauseDownload(downloadInfo.getBookGUID());
					mIsDownloading = false;
					MXRDebug.printError("mResBookInfo == null...pauseDownload");
					return;
				}
				// Outside preview, the size counts only files still in state 0. Example: files of
				// 100, 200 and 300 bytes in states 0, 1 and 0 give 400.
				if (!mResBookInfo.isPreviewBook()) {

					long latestToatalSize = 0;
					List<ResFile> resFileList = mResBookInfo.getResFileList();
					for (ResFile resFile : resFileList) {
						if (resFile.getFileState() == 0) {
							latestToatalSize += resFile.getSize();
						}
					}
					downloadInfo.setBookSize(latestToatalSize);
				} else {
					downloadInfo.setBookSize(mResBookInfo.getTotalSize());
				}

				Book book = MXRDBManager.getInstance(sContext).getBook(
						mResBookInfo.getBookGuid());
				// A stopped flow ends here without writing. A missing book row pauses the book.
				if (book != null) {
					if (!mIsClosed) {
						book.setBookName(mResBookInfo.getBookName());
						book.setBookType(mResBookInfo.getBookType());
						book.setLoadState(MXRConstant.LOADSTATE_LOADING);
						book.setCreateDate(mResBookInfo.getCreateTime());
						book.setTotalSize(downloadInfo.getBookSize());

						MXRDBManager.getInstance(sContext).updateDownloadInfo(
								book);
					} else {
						MXRDebug.print("finish close flow---1");
						return;
					}
				} else {
					MXRDebug.print("mbook == null");
					pauseDownload(downloadInfo.getBookGUID());
					mIsDownloading = false;
					return;
				}

				boolean hasDownloadException = false;
				final List<ResFile> resFileList = mResBookInfo.getResFileList();

				Callable<ThreadPoolFeedback> subThread;
				// Removes the separator characters so the create time can be appended to each
				// download URL as a plain query string.
				String createTime = mResBookInfo.getCreateTime();
				createTime = createTime.replace("/", "").replace(" ", "")
						.replace("-", "").replace(":", "");

				Future<ThreadPoolFeedback> futureSubThread;
				List<Future<ThreadPoolFeedback>> futureSubThreadList = new ArrayList<Future<ThreadPoolFeedback>>();
				for (ResFile resFile : resFileList) {
					// only files that are not finished yet
					if (resFile.getFileState() == 0) {
						// The query goes only into the request URL and the resume key. The save
						// path comes from the URL without the query.
						String url = resFile.getUrl();
						subThread = new SubDownloadThread(url + "?"
								+ createTime, MethodUtil.getInstance()
										.getFileNameFromURL(resFile.getUrl(),
												mResBookInfo.getBookGuid()),
								mResBookInfo.getBookGuid());

						futureSubThread = mSubTaskPool
								.submit(subThread);
						futureSubThreadList.add(futureSubThread);
					}
				}

				ThreadPoolFeedback subThreadPoolFeedback;
				// get() blocks on each future in submission order, so this loop ends only after
				// every file has finished or failed.
				for (Future<ThreadPoolFeedback> futureFeedback : futureSubThreadList) {

					try {
						// Caution:learn to use blocking methods
						// here to avoid excessive loop
						// use future.cancel(true) if you want to
						// cancel the thread.
						subThreadPoolFeedback = futureFeedback.get();

						if (subThreadPoolFeedback != null
								&& subThreadPoolFeedback.getErrorCode() != 0) {

							// Feedback codes differ from handler codes: -1 and -2 post
							// EXCEPTION_NETWORK, and -3 and -4 post EXCEPTION_DOWNLOAD_EXCEPTION.
							// Only the first error posts a message, so at most one toast appears
							// per book.
							switch (subThreadPoolFeedback.getErrorCode()) {
							case -1:
								if (mHandler != null && !hasDownloadException) {
									mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
								}
								hasDownloadException = true;
								break;
							case -3:
								if (mHandler != null && !hasDownloadException) {
									mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
								}
								hasDownloadException = true;
								break;
							case -2:
								if (mHandler != null && !hasDownloadException) {
									mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
									hasDownloadException = true;
								}
								break;
							case -4:
								if (mHandler != null && !hasDownloadException) {
									mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
								}
								hasDownloadException = true;
								break;
							}
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
						hasDownloadException = true;
					} catch (ExecutionException e) {
						e.printStackTrace();
						if (mHandler != null && !hasDownloadException) {
							mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
						}
						hasDownloadException = true;
					}

				}

				// All futures are done by now. shutdownNow still ends the pool's threads, because
				// a new pool is created on every run.
				if (mSubTaskPool != null) {
					mSubTaskPool.shutdownNow();
					mSubTaskPool = null;
				}

				if (futureSubThreadList != null) {
					futureSubThreadList.clear();
				}
				mIsDownloading = false;

				Book oBook;

				oBook = MXRDBManager.getInstance(sContext).getBook(
						mResBookInfo.getBookGuid());

					// Example: 3500 cached bytes of 14000 stores 25.0 percent. A book size of 0
					// gives NaN or Infinity from float division.
					if (mIsPaused || hasDownloadException) {
						if (!mIsClosed) {
							if (oBook != null) {
								oBook.setDownloadPercent((float) getCachedProgressData(mResBookInfo
										.getBookGuid()) * 100 / downloadInfo.getBookSize());
								MXRDBManager.getInstance(sContext).updateBook(
										oBook);
								MXRDebug.print("pause or exception save obook");
							}
						}
					} else {
						MXRDebug.print("finish download");
						MXRDebug.print("cache size:"
								+ getCachedProgressData(mResBookInfo
										.getBookGuid()));
						MXRDebug.print("real size:" + downloadInfo.getBookSize());
						synchronized (MXRDownloadManager.this) {
							if (mDownloadQueue != null) {
								mDownloadQueue.remove(downloadInfo);
							}
						}
						cacheProgressData(mResBookInfo.getBookGuid(),
								downloadInfo.getBookSize(), true);

						// mark all resource files of the book as finished
						mxrFileListManager.setAllResFileState(sContext,
								mResBookInfo.getBookGuid(), 1);

						if (!mIsClosed) {
							synchronized (mDownloadListenerLock) {
								Collection<IDownloadListener> listeners = mDownloadListeners
										.values();
								// Listeners get the final progress before the progress data is
								// deleted below. After that deletion the totals would be rebuilt
								// from whatever rows remain.
								for (IDownloadListener l : listeners) {
									l.onDownLoading(downloadInfo);
									MXRDebug.print("onDownLoading---5");
								}
								for (IDownloadListener l : listeners) {
									l.onDownloadSuccessful(downloadInfo);
									MXRDebug.print("onDownloadSuccessful---10");
								}
							}
						}

						deleteProgressDataByID(mResBookInfo.getBookGuid());

						if (oBook != null) {
							oBook.setDownloadPercent(100);
							oBook.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);

							MXRDBManager.getInstance(sContext)
									.updateBook(oBook);
						}

						if (!mIsClosed) {
							synchronized (mDownloadListenerLock) {
								Collection<IDownloadListener> listeners = mDownloadListeners
										.values();
								for (IDownloadListener l : listeners) {
									l.onUpdateQueueView();
									MXRDebug.print("onUpdateQueueView---8");
								}
							}
						}
					}
					MXRDebug.print("finish close flow---2");

			}
		}
	}

	/**
	 * Static, so it holds the manager only through a soft reference. Its EXCEPTION_* values are
	 * message codes and do not match the feedback codes.
	 */
	private static class MXRHandler extends Handler {

		public static final int EXCEPTION_NETWORK = -1;

		public static final int EXCEPTION_DOWNLOAD_EXCEPTION = -2;

		public static final int EXCEPTION_DISK_FULL = -3;

		public static final int SEND_DOWNLOAD_PROGRESS = 1;

		private SoftReference<MXRDownloadManager> mDownloadManagerSR = null;

		public MXRHandler(MXRDownloadManager downloadManager) {
			mDownloadManagerSR = new SoftReference<MXRDownloadManager>(
					downloadManager);
		}

		/**
		 * Messages are dropped once the soft reference is cleared.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mDownloadManagerSR == null) {
				return;
			} else {
				MXRDownloadManager manager = mDownloadManagerSR.get();
				if (manager != null) {
					manager.onMXRHandler(msg);
				}
			}
		}

	}

}
