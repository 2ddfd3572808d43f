/*
 * Hosts BookStoreNewFragment inside MainManageActivity, after saving a logged-in user, and checks
 * its tabs and grid. shown() waits until the tab strip has the expected number of tabs and
 * booksByTag holds books for currentTag. It then renders the tab names, a colon and the book names
 * into one string. Tapping the second tab changes the books listed, and so does choosing another
 * degree in the dialog.
 */
package com.syviria.iyike.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The tagged store, hosted by the main screen as its code expects: one tab per tag, each listing its books. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreNewFragmentTest {
    private BookStoreNewFragment store;

    private StoreTabView tabs() {
        return (StoreTabView) store.getView().findViewById(R.id.store_tab);
    }

    /** The tab names, then the names of the books the grid shows once the selected tab is loaded. */
    private String shown(final int count) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: reading the grid before the current tag's books
                // arrive could show another tag's books.
                return tabs().getChildCount() == count && store.booksByTag.get(store.currentTag) != null;
            }
        });
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Tab names are comma-separated and the last is followed by ":"; each book name then
            // follows after a space.
            s.append(((RadioButton) tabs().getChildAt(i)).getText()).append(i == count - 1 ? ":" : ",");
        }
        GridView grid = (GridView) store.getView().findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(' ').append(((StoreBook) grid.getAdapter().getItem(i)).getBookName());
        }
        return s.toString();
    }

    @Test
    public void eachTagListsItsBooksAndTheDegreeChangesTheTags() {
        Host.startServer();
        // The user is logged in through ConnectServer and saved with login set, so the main screen
        // finds a logged-in user when it starts.
        User user = ConnectServer.getInstance().uploadUserLoginInfo(new String[] {"13800000001", "123456"});
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MainManageActivity main = Host.start(MainManageActivity.class, new Intent());
        store = new BookStoreNewFragment();
        // Replacing R.id.content puts the fragment where the main screen shows its tab content.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, store).commit();
        assertEquals("AR课本,题库: AR 语文 八年级上", shown(2));
        Host.click(tabs().getChildAt(1));
        assertEquals("AR课本,题库: 语文 单元测试卷 数学 期末模拟卷", shown(2));
        Host.click(store.getView().findViewById(R.id.iv_degree_major));
        ListView degrees = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 picks the second degree; the tags stay the same, but the first tab's books
        // change.
        degrees.performItemClick(null, 1, 1);
        assertEquals("AR课本,题库: AR 数学 五年级下", shown(2));
    }
}
