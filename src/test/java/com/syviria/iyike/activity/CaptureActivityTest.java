/*
 * Drives the QR scan path end to end: scan opens SearchActivity, clicks its scan mark, starts
 * CaptureActivity from the intent that click fired, and feeds the camera one preview frame with a
 * QR code drawn into it. The test scans twice. A book saved locally as downloaded must finish the
 * scanner and start MXRARActivity with its GUID. A GUID not saved locally must leave the scanner
 * open, showing a tip that names the book.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.MXRDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Scanning a book's QR code on the scanner SearchActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Book GUIDs used as QR payloads; LaunchActivityTest reuses AR_CN through this class.
     */
    static final String AR_CN = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01", AR_MATH = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B02";

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Opens the scanner from the search screen and shows the camera a frame holding a QR code of text. */
    private ActivityController<CaptureActivity> scan(String text) throws Exception {
        Host.click(Host.start(SearchActivity.class, new Intent()), R.id.scan_mark);
        Intent intent = Host.nextStarted();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before its camera field is
        // read.
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        Camera camera = c.get().camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many chroma bytes, so a 640x480
        // preview needs 307200 + 153600 = 460800 bytes. Only the luma plane is drawn on below; the
        // light fill of 200 lets the dark modules of 10 stand out.
        byte[] frame = new byte[size.width * size.height * 3 / 2];  // NV21: the Y800 plane first
        Arrays.fill(frame, (byte) 200);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Each dark module goes to luma row y+20, column x+20, leaving a 20-pixel
                    // margin; at width 640, module (0,0) lands at 20*640+20 = 12820. The preview
                    // must be at least 220 pixels wide and high for the code to fit without
                    // wrapping.
                    frame[(y + 20) * size.width + x + 20] = 10;
                }
            }
        }
        // Hands the frame to the preview callback the activity registered, as a real camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        return c;
    }

    @Test
    public void aDownloadedBookOpensAndAnUnknownOneOffersItsDownload() throws Exception {
        Book book = new Book();
        book.setGUID(AR_CN);
        book.setDownloadPercent(100);
        book.setLoadState(3);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        final ActivityController<CaptureActivity> known = scan(AR_CN);
        // The known book makes the scanner finish itself; waiting for that keeps the
        // started-intent check below from running too early.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return known.get().isFinishing();
            }
        });
        Intent open = Host.nextStarted();
        assertEquals(MXRARActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AR_CN, open.getStringExtra("guid"));
        known.destroy();

        final ActivityController<CaptureActivity> unknown = scan(AR_MATH);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // For the unknown book the scanner stays open and shows its single-download tip,
                // whose text must name the book.
                return unknown.get().findViewById(R.id.rll_singleloadtip).getVisibility() == View.VISIBLE;
            }
        });
        String tip = ((TextView) unknown.get().findViewById(R.id.txt_tipcontent)).getText().toString();
        assertTrue(tip, tip.contains("AR 数学 五年级下"));
        unknown.destroy();
    }
}
