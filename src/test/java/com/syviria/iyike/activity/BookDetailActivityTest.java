/*
 * Robolectric tests of the book detail screen against the stub server: downloading a textbook over
 * wifi with pause and resume, the question asked on a mobile network, and buying a priced book
 * through the payment dialog. Each test logs in with Host.logInToMain, opens a book's detail from
 * the main shelf by position, and then drives buttons and dialogs. askText reads the title of the
 * dialog Robolectric saw last. Downloads are checked through the Range headers the server recorded
 * and the files left in the book's folder.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.alipay.AliPay;
import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.view.BookPayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    /**
     * Id of the shelf's first book, used to find its folder and its local database row.
     */
    private static final String TEXTBOOK = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01";

    @Before
    public void setUp() {
        Host.startServer();
    }

    private static String askText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aTextbookDownloadsOnWifiPausesAndResumesFromTheSavedOffsetIntoItsFolder() {
        // Mobile off and wifi on, so the download starts without the network question the next
        // test expects.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        Activity main = Host.logInToMain("13800000001");
        File folder = new File(ARUtil.getInstance().getBookAbsolutePath(TEXTBOOK));
        // Deleting the folder first makes the first request start at byte 0.
        FileOperator.delFolder(folder.getPath());
        Activity detail = Host.openDetail(main, 0);
        // downloadAndPause returns the saved byte offset, which must lie strictly between 0 and
        // the book's total size, so the download was paused mid-file.
        long saved = Host.downloadAndPause(detail, TEXTBOOK);
        assertTrue(askText().startsWith("确定下载《AR 语文 八年级上》吗？大小0.0"));
        assertTrue(saved > 0 && saved < MXRDBManager.getInstance(main).getBook(TEXTBOOK).getTotalSize());
        assertEquals(main.getString(R.string.btn_pause), ((TextView) detail.findViewById(R.id.btn_download_pause)).getText().toString());

        // Resuming must request from the saved offset: for example, if saved were 4096, the
        // recorded ranges would be bytes=0- and then bytes=4096-.
        Host.click(detail, R.id.btn_download_pause);
        Host.waitForButton(detail, R.string.btn_downloaded);
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + saved + "-"), ReplacementServer.ranges());
        // After completion the folder holds others/config.xml and no book.zip, and the shelf
        // item's mask is hidden.
        assertTrue(new File(folder, "others/config.xml").exists());
        assertFalse(new File(folder, "book.zip").exists());
        android.widget.GridView shelf = Host.shelf(main, 1);
        assertEquals(View.GONE, shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.iv_book_mask).getVisibility());
    }

    @Test
    public void aDownloadOnAMobileNetworkAsksFirst() {
        // Without the wifi setup above, the download click asks first, and cancelling leaves no
        // book row stored.
        Activity detail = Host.openDetail(Host.logInToMain("13800000001"), 0);
        Host.click(detail, R.id.btn_download_pause);
        assertEquals(detail.getString(R.string.network_2g_3g), askText());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertNull(MXRDBManager.getInstance(detail).getBook(TEXTBOOK));
    }

    @Test
    public void aPricedBookStaysUnpaidUntilThePaymentIsDoneThenItIsPaidAndCanBeFetched() throws Exception {
        Activity main = Host.logInToMain("13800000003");  // its own user: the server keeps payments
        final Activity detail = Host.openDetail(main, 1);
        Host.click(detail, R.id.btn_buy);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof BookPayDialog;
            }
        });
        final Dialog pay = ShadowDialog.getLatestDialog();
        // Snapshot of the payment stub's answer count. The first confirm gets an unpaid answer,
        // and the pay panel must stay visible.
        final int answers = AliPay.answersForTest();
        Host.click(pay.findViewById(R.id.btn_confirm_pay));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AliPay.answersForTest() > answers;
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_pay).getVisibility());
        // With the stub set to paid and the server told that user 3 owns the second book, a second
        // confirm must hide the pay panel. The finally block resets the stub flag so later tests
        // see unpaid again.
        try {
            AliPay.setPaidForTest(true);
            ReplacementServer.setPaid("3", "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B02");
            Host.click(pay.findViewById(R.id.btn_confirm_pay));
            Host.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return detail.findViewById(R.id.rl_pay).getVisibility() == View.GONE;
                }
            });
        } finally {
            AliPay.setPaidForTest(false);
        }
        Host.idleFor(0);
        assertEquals(main.getString(R.string.btn_download), ((TextView) detail.findViewById(R.id.btn_download_pause)).getText().toString());
        // A freshly opened detail screen for the same book must also hide the pay panel.
        assertEquals(View.GONE, Host.openDetail(main, 1).findViewById(R.id.rl_pay).getVisibility());
    }
}
