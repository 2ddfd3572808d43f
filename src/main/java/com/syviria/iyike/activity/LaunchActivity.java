/*
 * Launch screen that goes to LoginActivity after a short delay. When it is opened by a VIEW link
 * whose URI carries a GUID query parameter, an AsyncTask first fetches that book, stores it on the
 * application object and saves its decrypted file list. When the task completes, it shows a
 * failure toast if no book came back, then calls init for the same delayed login path. mHandler
 * turns the GO_LOGIN and GO_NAVIGATION messages into screen switches.
 */
package com.syviria.iyike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.InstrumentedActivity;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.util.MXRFileListManager;
import com.syviria.iyike.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

public class LaunchActivity extends InstrumentedActivity {

    private static final int GO_LOGIN = 1000;
    private static final int GO_NAVIGATION = 1001;
    public static boolean sIsForeground = false;
    /**
     * Delay in milliseconds before GO_LOGIN is handled.
     */
    private final long SPLASH_DELAY_MILLIS = 100;
    private Dialog mToastDialog = null;
    private BookInfoTask mBookInfoTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_layout);

        String guid = getExternalGUIDFromLink(getIntent());
        if (guid != null) { // 使用的是外链
            mBookInfoTask = new BookInfoTask();
            // In the link case, init runs from onPostExecute, so login waits for the book fetch.
            mBookInfoTask.execute(guid);
        } else {
            init();
        }

        MobclickAgent.updateOnlineConfig(this);
    }

    private void init() {
        // Posts GO_LOGIN; it is handled about 100 ms later on the main thread.
        mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GO_LOGIN:
                goLogin();
                break;
            case GO_NAVIGATION:
                goNavigation();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * finish removes the launch screen, so Back from login does not return here.
     */
    private void goLogin() {
        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goNavigation() {
        Intent intent = new Intent(LaunchActivity.this, NavigationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask
        // calls onCancelled instead of onPostExecute, so init does not run after destroy.
        if (mBookInfoTask != null) {
            mBookInfoTask.cancel(false);
        }
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns null unless the action is ACTION_VIEW with data. A URI whose query holds GUID=abc
     * yields "abc".
     */
    private String getExternalGUIDFromLink(Intent intent) {
        String action = intent.getAction();
        String guid = null;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                guid = uri.getQueryParameter("GUID");
            }
        }
        return guid;
    }

    class BookInfoTask extends AsyncTask<String, Void, Book> {

        @Override
        protected Book doInBackground(String... params) {
            String guid = params[0];
            Book book = null;
            if (guid != null) {
                book = ConnectServer.getInstance().getLoadObjectFromScan(guid, false);
            }
            // A null book skips storing and the file-list fetch; onPostExecute then shows the
            // failure toast.
            if (book != null) {
                ((MXRApplication) getApplicationContext()).setExternalBook(book);
                // the download needs the book's file list, as the detail screen fetches it
                MXRFileListManager fileListManager = new MXRFileListManager();
                String json = fileListManager.getWebFileContent(book.getFileListURL());
                // The file list is decrypted before saving and keyed by the book GUID; an empty
                // response saves nothing.
                if (!TextUtils.isEmpty(json)) {
                    fileListManager.saveFileList(LaunchActivity.this, guid, Cryption.decryption(json));
                }
            }
            return book;
        }

        @Override
        protected void onPostExecute(Book result) {
            super.onPostExecute(result);
            // The toast is shown even though the flow continues to login through init.
            if (result == null) {
                mToastDialog = MethodUtil.getInstance().showToast(LaunchActivity.this,
                        getString(R.string.request_failed));
            }
            init();
        }
    }
}
