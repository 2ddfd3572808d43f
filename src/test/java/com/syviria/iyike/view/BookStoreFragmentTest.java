/*
 * Tests the free store tab against the replacement server's "books" table, whose four books have
 * the types "1122". waitForTypes polls the grid and joins each book's type in order, so a category
 * filter, a pull-down reload or a push-triggered reload each show as the string they produce.
 * addServerBook appends a fifth book to that shared table, and tearDown removes it so the next
 * test again starts from four.
 */
package com.syviria.iyike.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.StoreBook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {
    private Activity main;

    @Before
    public void setUp() {
        Host.startServer();
        main = Host.logInToMain("13800000001");
        waitForTypes("1122");
    }

    @After
    public void tearDown() {
        // Only the appended book is removed: index 4 is the fifth entry.
        if (ReplacementServer.table("books").length() > 4) {
            ReplacementServer.table("books").remove(4);
        }
    }

    /** Gives the server a fifth book, a textbook. */
    private static void addServerBook() throws Exception {
        JSONArray books = ReplacementServer.table("books");
        // The first book is copied through its JSON text and given a new guid, so it is a distinct
        // book of the first book's type, and "1122" becomes "11221".
        books.put(new JSONObject(books.getJSONObject(0).toString()).put("guid", "NEW1"));
    }

    /** Waits until the store's grid shows books of these types, in this order. */
    private void waitForTypes(final String types) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = Host.grid(main, R.id.grid_view);
                String shown = "";
                // The adapter can be null before the first load; shown then stays empty and
                // polling goes on.
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    shown += ((StoreBook) grid.getAdapter().getItem(i)).getBookType();
                }
                return shown.equals(types);
            }
        });
    }

    private void pickCategory(int position) {
        Host.click(main, R.id.btn_category);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.lv_category_content)).performItemClick(null, position, position);
    }

    @Test
    public void theFreeTabListsTheServersBooksKeepsACategoryAndReloadsOnPullDown() throws Exception {
        pickCategory(1);
        waitForTypes("11");
        pickCategory(2);
        waitForTypes("22");
        pickCategory(0);
        waitForTypes("1122");
        addServerBook();
        // A press, two moves and a release make a drag straight down.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each event is at x 10 and y = i * 400, so the finger goes 0, 400, 800, 1200, pulling
            // the refresh view far enough to reload.
            main.findViewById(R.id.main_pull_refresh_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, i * 400, 0));
        }
        waitForTypes("11221");
    }

    @Test
    public void aNewBookPushReloadsTheStore() throws Exception {
        addServerBook();
        // Setting the package makes the broadcast explicit to the app's own receiver; the message
        // text is what the notice then shows.
        main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新书上架"));
        waitForTypes("11221");
        assertEquals("新书上架", ((TextView) main.findViewById(R.id.tv_new_book_notice)).getText().toString());
    }
}
