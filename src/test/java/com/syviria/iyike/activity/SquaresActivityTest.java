package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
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

    @Test
    public void areaCountsAndTheQuestionPage() throws Exception {
        Host.startServer();
        Host.logIn("13800000001");
        final SquaresActivity squares = Host.start(SquaresActivity.class, new Intent()
                .putExtra("bookId", "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01").putExtra("pageIndex", 4));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return squares.moduleValues != null;
            }
        });
        assertEquals("[点击区域提问或查看问题, 数字为该区域的问题数]", Host.visibleTexts(squares.getWindow().getDecorView()).toString());

        Host.click(squares, R.id.fl_module3);
        QuestionDialog dialog = (QuestionDialog) ShadowDialog.getLatestDialog();
        WebView page = (WebView) dialog.findViewById(R.id.wv_content);
        assertEquals("http://mobileweb.courseware.example/UGCNotebook/UGCQuestion.aspx?userid=1"
                + "&bookid=4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01&bookpage=5&area=3", shadowOf(page).getLastLoadedUrl());
        // the page's button calls test.finishActivity(), which this host lets a page reach only when annotated
        Object bridge = shadowOf(page).getJavascriptInterface("test");
        assertTrue(bridge.getClass().getMethod("finishActivity").isAnnotationPresent(JavascriptInterface.class));
        squares.moduleValues = null;
        ((QuestionDialog.JsTest) bridge).finishActivity();
        assertFalse(dialog.isShowing());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return squares.moduleValues != null;
            }
        });
    }
}
