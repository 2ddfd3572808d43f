/*
 * Tests the bookshelf after logging into the main screen. A downloaded textbook opens the AR
 * screen with its GUID, and an exam book opens the mock exam with its book ID. Deleting a paused
 * download removes its grid row, its book and cache records and its folder. Downloads run through
 * Host against the replacement server, which setUp starts before each test.
 */
package com.syviria.iyike.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MXRDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    private static final String TEXTBOOK = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01";
    private Activity main;

    @Before
    public void setUp() {
        Host.startServer();
        main = Host.logInToMain("13800000001");
    }

    private static View row(GridView grid, int position, int id) {
        // Builds a fresh row view from the adapter at the given position, so a row can be reached
        // without depending on the grid's own laid-out children.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    @Test
    public void aDownloadedTextbookOpensTheARScreenAndAnExamBookMockExam() throws Exception {
        Host.downloadBook(main, 0);
        Host.downloadBook(main, 2);
        GridView grid = Host.shelf(main, 2);
        // The order of the two downloaded books on the shelf is not fixed, so the textbook's
        // position is found by GUID and the exam book is at the other one, 1 - textbook.
        int textbook = TEXTBOOK.equals(((Book) grid.getAdapter().getItem(0)).getGUID()) ? 0 : 1;
        Host.click(row(grid, textbook, R.id.iv_content));
        Intent ar = Host.nextStarted();
        assertEquals("com.syviria.iyike.activity.MXRARActivity", ar.getComponent().getClassName());
        assertEquals(TEXTBOOK, ar.getStringExtra("guid"));
        // Without this wait the second tap would fall inside the guard and start nothing.
        Thread.sleep(1000);  // the shelf's tap guard
        Host.click(row(grid, 1 - textbook, R.id.iv_content));
        Intent exam = Host.nextStarted();
        assertEquals("com.syviria.iyike.activity.MockExamActivity", exam.getComponent().getClassName());
        assertEquals("201", exam.getStringExtra("bookID"));
    }

    @Test
    public void deletingAPausedBookRemovesItsRowProgressAndFolder() {
        // Pausing leaves a partial download, so the folder, the book row and the cache rows all
        // exist before the delete.
        Host.downloadAndPause(Host.openDetail(main, 0), TEXTBOOK);
        final File folder = new File(ARUtil.getInstance().getBookAbsolutePath(TEXTBOOK));
        assertTrue(folder.exists());
        GridView grid = Host.shelf(main, 1);
        // Edit mode is what shows the rows' delete icons.
        Host.click(main.findViewById(R.id.iv_edit));
        Host.click(row(grid, 0, R.id.iv_delete));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // The folder goes away later than the click, so the grid and database are checked only
        // after it has gone.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !folder.exists();
            }
        });
        assertEquals(0, grid.getAdapter().getCount());
        assertNull(MXRDBManager.getInstance(main).getBook(TEXTBOOK));
        assertNull(MXRDBManager.getInstance(main).getCaches(TEXTBOOK));
    }
}
