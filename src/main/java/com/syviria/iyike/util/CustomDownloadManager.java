/*
 * Simulates book downloads. A daemon Timer adds five percent to the progress of the single queued
 * book every 200 ms, saves it to the book database and notifies every registered listener. At 100
 * the book is marked downloaded. The queue, current GUID and progress are shared between callers
 * and the timer thread under the instance lock. Pausing, removing or releasing stops the timer or
 * drops the item, and release also marks an interrupted book as paused.
 */
package com.syviria.iyike.util;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.model.LoadInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomDownloadManager {

    private static CustomDownloadManager sDownloadManager = null;
    /**
     * Replaced with the application context on every getInstance call; all database access goes
     * through it.
     */
    private static Context sContext = null;

    /**
     * Keyed by a name the caller chooses, so registering twice under one name replaces the earlier
     * listener.
     */
    private HashMap<String, IDownloadListener> mDownloadListeners = new HashMap<String, IDownloadListener>();

    private final int PER_PERCENT = 5; // 每次下载5%
    private final int DURATION = 200; // 每次下载搞定时间：200毫秒
    private List<String> mLoadItems = new ArrayList<String>();

    private Timer mTimer = null;
    /**
     * The GUID whose progress mDownloadPercent holds; when the head of the queue differs from it,
     * the timer reloads progress from the database.
     */
    private String mCurrentGUID = null;
    private float mDownloadPercent = 0;

    public CustomDownloadManager() {}

    public static CustomDownloadManager getInstance(Context context) {
        sContext = context.getApplicationContext();

        if (sDownloadManager == null) {
            synchronized (CustomDownloadManager.class) {
                sDownloadManager = new CustomDownloadManager();
            }
        }
        return sDownloadManager;
    }

    public synchronized void registerDownloadListener(String className, IDownloadListener downloadListener) {
        if (mDownloadListeners == null) {
            mDownloadListeners = new HashMap<String, IDownloadListener>();
        }

        mDownloadListeners.put(className, downloadListener);
    }

    public synchronized void unregisterDownloadListener(String className) {
        if (null != mDownloadListeners) {
            mDownloadListeners.remove(className);
        }
    }

    public synchronized void release() {
        if (mDownloadListeners != null) {
            mDownloadListeners.clear();
            mDownloadListeners = null;
        }

        // Captured before stopDownload, because that call clears mCurrentGUID.
        final String guid = mCurrentGUID;
        if (mLoadItems != null) {
            mLoadItems.clear();
        }

        stopDownload();

        // The database update runs on a new thread; only a book still in the loading state is
        // moved to paused, so a finished book keeps its state.
        if (TextUtils.isEmpty(guid) == false) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Book book = MXRDBManager.getInstance(sContext).getBook(guid);
                    if (book != null && book.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
                        book.setLoadState(MXRConstant.LOADSTATE_PAUSE);
                        MXRDBManager.getInstance(sContext).updateBook(book);
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the database record even when the book was not queued. Clearing mCurrentGUID makes
     * the timer reload progress for whatever is queued next.
     */
    public synchronized void ctrlRemoveItem(String guid) {
        if (mLoadItems != null && mLoadItems.size() > 0) {
            if (mLoadItems.contains(guid)) {
                mLoadItems.remove(guid);

                if (!TextUtils.isEmpty(mCurrentGUID)) {
                    if (mCurrentGUID.equals(guid)) {
                        mCurrentGUID = null;
                    }
                }
            }
        }

        MXRDBManager.getInstance(sContext).deleteBook(guid); // 下载任务从数据库删除
    }

    public synchronized void ctrlDownloadToPause(String guid) {
        if (mLoadItems != null && mLoadItems.size() > 0) {
            if (mLoadItems.contains(guid)) {
                // Clears the whole queue, which holds at most this one item, and stops the timer;
                // progress already saved stays in the database.
                mLoadItems.clear();
                stopDownload();
            }
        }

        MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, MXRConstant.LOADSTATE_PAUSE); // 该书下载暂停
    }

    public boolean hasDownloadItem() {
        return (null != mLoadItems && mLoadItems.size() > 0);
    }

    public synchronized boolean addDownloadItem(String guid) {
        if (mLoadItems == null) {
            mLoadItems = new ArrayList<String>();
        }

        // Any call while an item is queued returns false, including one for the same GUID, so
        // callers must wait for completion, a pause or a removal.
        if (mLoadItems != null && mLoadItems.size() > 0) {
            return false;
        }

        if (!mLoadItems.contains(guid)) {
            mLoadItems.add(guid);
        }

        // A timer exists only while work runs; stopDownload nulls it, so the next add starts a
        // fresh one.
        if (mTimer == null) {
            mTimer = new Timer(true);
            // The first tick comes after 2 ms, then one every 200 ms.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks take the same lock as the synchronized methods, so a pause or removal
                    // cannot interleave with a progress update.
                    synchronized (CustomDownloadManager.this) {
                    if (mLoadItems != null && mLoadItems.size() > 0) {
                        String guid = mLoadItems.get(0);
                        if (!TextUtils.isEmpty(guid)) {
                            if (!guid.equals(mCurrentGUID)) {
                                mCurrentGUID = guid;
                                Book book = MXRDBManager.getInstance(sContext).getBook(guid);
                                // A resumed book continues from its saved percent. For example, a
                                // book paused at 40 shows 45 on its first tick and completes on
                                // the twelfth.
                                mDownloadPercent = book.getDownloadPercent();
                            }
                        }

                        Book book = MXRDBManager.getInstance(sContext).getBook(mCurrentGUID);
                        mDownloadPercent += PER_PERCENT;

                        // At exactly 100 the else branch runs, so listeners get onDownLoading only
                        // for values below 100 and then onDownloadSuccessful once.
                        if (mDownloadPercent < 100) {
                            book.setDownloadPercent(mDownloadPercent);
                            book.setLoadState(MXRConstant.LOADSTATE_LOADING);

                            LoadInfor loadInfo = new LoadInfor();
                            loadInfo.setBookGUID(mCurrentGUID);
                            loadInfo.setDownloadPercent(mDownloadPercent);
                            book.setReadTime(System.currentTimeMillis());
                            loadInfo.setLoadState(MXRConstant.LOADSTATE_LOADING);
                            for (IDownloadListener listener : mDownloadListeners.values()) {
                                listener.onDownLoading(loadInfo);
                            }
                        }
                        else { // 下载成功
                            mDownloadPercent = 100;
                            book.setDownloadPercent(100);
                            book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);

                            LoadInfor loadInfo = new LoadInfor();
                            loadInfo.setBookGUID(mCurrentGUID);
                            loadInfo.setDownloadPercent(mDownloadPercent);
                            loadInfo.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);
                            for (IDownloadListener listener : mDownloadListeners.values()) {
                                listener.onDownloadSuccessful(loadInfo);
                            }

                            // Removing the finished book empties the queue, so the next tick takes
                            // the else branch and stops the timer.
                            mLoadItems.remove(0);
                        }

                        MXRDBManager.getInstance(sContext).updateBook(book); // 保存书籍下载进度
                    }
                    else { // 所有书籍下载完毕，会走到这里。
                        stopDownload();
                    }
                    }

                }
            }, 2, DURATION);
        }

        return true;
    }

    /**
     * Also called from the timer thread while it holds the lock; cancelling from inside the task
     * ends further ticks. Resetting progress makes the next book load its own from the database.
     */
    public void stopDownload() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        mCurrentGUID = null;
        mDownloadPercent = 0;
    }

}
