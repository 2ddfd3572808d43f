package com.syviria.iyike.broadcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.iyike.Host;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRFileListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** A download cut off with the network goes on when Wi-Fi comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
    static final String GUID = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01";

    @Test
    public void aCutDownloadGoesOnWhenWifiComesBack() {
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        MXRFileListManager files = new MXRFileListManager();
        files.saveFileList(app, GUID, Cryption.decryption(files.getWebFileContent(
                "http://res.example/books/" + GUID + "/filelist")));
        final MXRDBManager db = MXRDBManager.getInstance(app);
        Book book = new Book();
        book.setGUID(GUID);
        book.setLoadState(2);
        book.setDownloadPercent(40);
        db.saveBook(book);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db.getBook(GUID).getDownloadPercent() >= 100 && db.getBook(GUID).getLoadState() == 3;
            }
        });
    }
}
