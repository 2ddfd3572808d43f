/*
 * Tests store search in SearchActivity against the stub server. Before each test, user 13800000001
 * is logged in directly through ConnectServer and saved to the local database, then the activity
 * starts. search() types a name, taps the search mark, waits for the searching dialog to end, and
 * reads the first visible text of every adapter row. tapRow and detailGUID then check which book a
 * row opens. The second test follows a locked result through the partner-account bind screen and
 * reads the AuthUser row it stores.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Searching the store by name, and binding a partner account for a locked result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    /**
     * Kept so the AuthUser check can compare the stored userID with this user's id.
     */
    private User user;

    @Before
    public void setUp() {
        Host.startServer();
        // The login call takes the account and password as an array. The returned user is marked
        // logged in before it is saved, so SearchActivity starts with a stored logged-in user.
        user = ConnectServer.getInstance().uploadUserLoginInfo(new String[] {"13800000001", "123456"});
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        search = Host.start(SearchActivity.class, new Intent());
    }

    /** Types the name, taps search and returns the names listed once the search is done. */
    private List<String> search(String name) {
        final String searching = search.getString(R.string.searching);
        EditText text = (EditText) search.findViewById(R.id.et_searchtext_search);
        text.setText(name);
        shadowOf(search).setCurrentFocus(text);  // focus is on the field on a device
        Host.click(search, R.id.search_mark);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Either condition ends the wait: the latest dialog is hidden, or it no longer
                // shows the searching text (for example, a toast has replaced it).
                return !ShadowDialog.getLatestDialog().isShowing() || !Host.latestDialogTexts().contains(searching);
            }
        });
        ListView list = (ListView) search.findViewById(R.id.scan_list);
        List<String> names = new ArrayList<String>();
        // A null adapter, before any search has filled the list, gives an empty result. getView
        // with a null convertView builds each row afresh, so rows off screen are read too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(Host.visibleTexts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return names;
    }

    private void tapRow(int position) {
        ListView list = (ListView) search.findViewById(R.id.scan_list);
        // The row view, position and an id equal to the position are passed, as the list itself
        // would pass them on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String detailGUID() {
        // The started intent's class is checked before its BOOK_GUID extra is read, so a wrong
        // screen fails here rather than with a null GUID.
        Intent detail = Host.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra(MXRConstant.BOOK_GUID);
    }

    private static void waitForDialog(final String text) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Matching on the list's toString lets part of any text match, for example "密码"
                // inside a longer error message.
                return Host.latestDialogTexts().toString().contains(text);
            }
        });
    }

    @Test
    public void aMatchingNameListsItsBooksAndAnUnknownOneFindsNothing() {
        // Expected names in adapter order, from the stub store's data.
        assertEquals("[AR 语文 八年级上, 语文 单元测试卷]", search("语文").toString());
        // nothing found: the old list stays, with a toast, and its rows still open their books
        assertEquals(2, search("物理").size());
        // The unknown name raises the nothing-found text, yet the two rows from the previous
        // search remain.
        assertTrue(Host.latestDialogTexts().contains(search.getString(R.string.sorry_search_nothing)));
        tapRow(1);
        assertEquals("4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B03", detailGUID());
    }

    @Test
    public void aLockedBookAsksForAPartnerAccountWhichIsStoredThenOpensTheBook() {
        // The first 数学 result is a locked book, so tapping it opens the bind screen instead of the
        // book.
        assertEquals("AR 数学 五年级下", search("数学").get(0));
        tapRow(0);
        EcnuAccountBindActivity bind = Host.startNext(EcnuAccountBindActivity.class);
        ((EditText) bind.findViewById(R.id.et_auth_account)).setText("13800000002");
        ((EditText) bind.findViewById(R.id.et_auth_password)).setText("wrong");
        Host.click(bind, R.id.btn_auth);
        waitForDialog("密码");
        ((EditText) bind.findViewById(R.id.et_auth_password)).setText("123456");
        Host.click(bind, R.id.btn_auth);
        waitForDialog("授权成功");
        // Idling gives the bind screen time to finish after the success text before the next
        // started intent is read.
        Host.idleFor(2000);
        assertTrue(bind.isFinishing());
        assertEquals("4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B02", detailGUID());
        // Exactly one AuthUser row is expected (count 1), holding the logged-in user's id, the
        // partner account and isAuthorized = 1.
        Cursor c = MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select userID, account, isAuthorized from AuthUser", null);
        assertTrue(c.moveToFirst());
        assertEquals(user.getUserID() + " 13800000002 1 1",
                c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getCount());
        c.close();
    }
}
