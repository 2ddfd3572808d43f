/*
 * Checks SquaresActivity, the question areas of a book page, for logged-in student 13800000001. It
 * covers the counts shown once loading ends, the URL each area's dialog loads in its WebView, and
 * how the "test" JavaScript bridge closes the dialog and reloads the counts, including when called
 * from another thread while offline. The tests wait on the activity's moduleValues field, which is
 * non-null once counts have arrived.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.view.QuestionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The question areas of a book page, as a student. */
@RunWith(RobolectricTestRunner.class)
public class SquaresActivityTest {
    /**
     * Filled with a page name and an area number; for example, format(PAGE, "QList", 2) ends in
     * QList.aspx?...&area=2. pageIndex 0 in the intent appears as bookpage=1.
     */
    private static final String PAGE = "http://mobileweb.courseware.example/UGCNotebook/%s.aspx?userid=1"
            + "&bookid=4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01&bookpage=1&area=%d";

    /** Taps the area and returns the URL its dialog's page loads. */
    private static WebView tap(SquaresActivity squares, int area) {
        Host.click(squares, area);
        // The click shows the area's dialog, so the latest dialog holds the WebView whose last
        // loaded URL callers read.
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_content);
    }

    @Test
    public void areasShowTheirQuestionCountsAndOpenTheListOrTheQuestionPage() throws Exception {
        Host.startServer();
        Host.logIn("13800000001");
        final SquaresActivity squares = Host.start(SquaresActivity.class, new Intent()
                .putExtra("bookId", "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01").putExtra("pageIndex", 0));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return squares.moduleValues != null;
            }
        });
        Host.idleFor(0);
        // Two hint lines, then the counts that loaded for the areas.
        assertEquals("[点击区域提问或查看问题, 数字为该区域的问题数, 2, 1]",
                Host.visibleTexts(squares.getWindow().getDecorView()).toString());

        // Area 2 loads the question list page and area 3 the question page.
        assertEquals(String.format(PAGE, "QList", 2), shadowOf(tap(squares, R.id.fl_module2)).getLastLoadedUrl());
        WebView page = tap(squares, R.id.fl_module3);
        assertEquals(String.format(PAGE, "UGCQuestion", 3), shadowOf(page).getLastLoadedUrl());

        // the page's button closes the dialog, and the counts are asked for again
        squares.moduleValues = null;
        ((QuestionDialog.JsTest) shadowOf(page).getJavascriptInterface("test")).finishActivity();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return squares.moduleValues != null;
            }
        });

        // the page calls the bridge on its own thread; offline, the reload shows the network tip
        final QuestionDialog.JsTest bridge = (QuestionDialog.JsTest) shadowOf(tap(squares, R.id.fl_module3))
                .getJavascriptInterface("test");
        Host.online(false);
        // Any throwable from the bridge thread is caught into this array so the test thread can
        // assert on it after join.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    bridge.finishActivity();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        thread.start();
        thread.join();
        // Idling runs whatever the bridge posted to the main looper, after which the only dialog
        // text must be the network error.
        Host.idleFor(0);
        assertNull(failure[0]);
        assertEquals("[" + squares.getString(R.string.network_error) + "]", Host.latestDialogTexts().toString());
    }
}
