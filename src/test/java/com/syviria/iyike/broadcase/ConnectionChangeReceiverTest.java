/*
 * Checks that a book download cut by losing Wi-Fi resumes from its saved byte offset once Wi-Fi
 * returns. wifi() sets connectivity through Robolectric's ConnectivityManager shadow and
 * broadcasts CONNECTIVITY_ACTION, so the app's receiver reacts as it would on a device. The
 * replacement server records each request's Range header and can stall a transfer on a latch. That
 * lets the test cut the download after it has started, then check that the second request asked
 * for exactly the stored offset.
 */
package com.syviria.iyike.broadcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.iyike.Host;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

/** A download that the network cut goes on when Wi-Fi comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
    /**
     * The book behind the first detail page; its database rows and its folder under the app root
     * are keyed by this GUID.
     */
    static final String GUID = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Wi-Fi goes on or off, and the system says so. */
    private void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // When Wi-Fi is off there is no active network at all, not just a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(on ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the broadcast reach the receiver before the caller goes on.
        Host.idleFor(0);
    }

    @Test
    public void aDownloadTheNetworkCutGoesOnFromItsOffsetWhenWifiComesBack() throws Exception {
        Host.startServer();
        Activity main = Host.logInToMain("13800000001");
        wifi(true);
        Activity detail = Host.openDetail(main, 0);
        final MXRDBManager db = MXRDBManager.getInstance(app);
        final MXRDownloadManager downloads = MXRDownloadManager.getInstance(app);
        // Cleared so that the final check sees only this test's requests.
        ReplacementServer.ranges().clear();
        CountDownLatch hold = new CountDownLatch(1);
        // Until the latch is counted down, the server's transfer stays stalled after it begins.
        ReplacementServer.holdDownloads(hold);
        try {
            Host.startDownload(detail);
            Host.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // One recorded range means the first request, from byte 0, has reached the
                    // server.
                    return ReplacementServer.ranges().size() == 1;
                }
            });
            wifi(false);
            // the server sends no more: the app's read time-out (30 s) ends the transfer and pauses the book
            for (long end = System.currentTimeMillis() + 60000; db.getBook(GUID).getLoadState() != 1
                    || downloads.getDownloadFlow().isDownloading(); Thread.sleep(100)) {
                assertTrue("the download was not cut", System.currentTimeMillis() < end);
            }
        } finally {
            // Done in finally so a failed assertion still frees the stalled server thread; passing
            // null turns holding off for later requests.
            hold.countDown();
            ReplacementServer.holdDownloads(null);
        }
        // The cache row's progress is the number of bytes saved before the cut, which the resume
        // must start from.
        long offset = db.getCaches(GUID).get(0).getProgress();
        assertTrue(offset > 0);
        assertEquals(1, downloads.getDownloadQueue().get(0).getLoadState());  // still offline: nothing starts

        wifi(true);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db.getBook(GUID).getDownloadPercent() >= 100 && db.getBook(GUID).getLoadState() == 3;
            }
        });
        // Exactly two requests are expected: the first from 0 and the resume from the offset. For
        // example, an offset of 4096 gives "[bytes=0-, bytes=4096-]".
        assertEquals("[bytes=0-, bytes=" + offset + "-]", ReplacementServer.ranges().toString());
        // The finished book ends up as a folder named by its GUID under the app root.
        assertTrue(new File(MXRConstant.APP_ROOT_PATH + GUID).isDirectory());
    }
}
