/*
 * Records exam books as downloaded and tells every registered listener to refresh its queue view.
 * ctrlAddToBookself marks the book's load state as downloaded and saves it through the database
 * manager, using the context captured by the latest getInstance call. It then calls
 * onUpdateQueueView on each listener in the map. Listeners are keyed by their toString() value, so
 * unregistering needs that same string, and two listeners with equal strings keep only the later
 * one.
 */
package com.syviria.iyike.util.downloader;

import android.content.Context;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRDebug;

import java.util.Collection;
import java.util.HashMap;

/**
 * @ClassName: ExamBookDownloader
 * @Description: 试题书籍下载管理类
 */
public class ExamBookDownloader {

    private static ExamBookDownloader sDownloadManager = null;
    private static Context sContext = null;

    private HashMap<String, IDownloadListener> mDownloadListeners = new HashMap<String, IDownloadListener>();
    private Object mDownloadListenerLock = new Object();
    
    public static ExamBookDownloader getInstance(Context context) {
        // Keeping the application context rather than the caller's stops the static field from
        // holding on to an activity.
        sContext = context.getApplicationContext();
        if (sDownloadManager == null) {
        	synchronized (ExamBookDownloader.class) {
        		sDownloadManager = new ExamBookDownloader();
			}
        }
        
        return sDownloadManager;
    }

    public void registerDownloadListener(IDownloadListener downloadListener) {
        synchronized (mDownloadListenerLock) {
            if (mDownloadListeners == null) {
                mDownloadListeners = new HashMap<String, IDownloadListener>();
            }
            // The key is the listener's toString() value, which unregisterDownloadListener must be
            // given to remove it.
            mDownloadListeners.put(downloadListener.toString(), downloadListener);
        }
    }

    public void unregisterDownloadListener(String key) {
        synchronized (mDownloadListenerLock) {
            if (mDownloadListeners != null) {
                mDownloadListeners.remove(key);
            }
        }
    }

    /**
     * The method locks the instance, and the listener lock is taken inside it, so book saves and
     * notifications run one at a time.
     */
    public synchronized void ctrlAddToBookself(Book book) {
        if (book != null) {
        	book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);
            
            /* 将数据存放到数据库 */
            MXRDBManager.getInstance(sContext).saveBook(book);
    
            // Holding the lock while iterating keeps register and unregister calls from changing
            // the map mid-loop, which would throw ConcurrentModificationException.
            synchronized (mDownloadListenerLock) {
                //更新下载队列界面
                Collection<IDownloadListener> listeners = mDownloadListeners.values();
                for (IDownloadListener listener : listeners) {
                    listener.onUpdateQueueView();
                    MXRDebug.print("exam book added");
                }
            }
        }
    }
}
