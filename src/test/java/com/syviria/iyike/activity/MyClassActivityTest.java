/*
 * Drives the teacher's MyClassActivity fragments, logged in as teacher 2, against the stub
 * server's classes table and the local database. Tests seed classes with serverClass and
 * downloaded books with downloaded, then start the activity with open or openClass. They move
 * between fragments found by tag and check three places: the screen's rows, the live server JSON
 * objects and MXRDBManager. The static act lets the static waits and lookups reach the activity
 * the last open started.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/** The teacher's class jobs, from MyClassActivity (TeacherFragment starts it), logged in as the teacher. */
@RunWith(RobolectricTestRunner.class)
public class MyClassActivityTest {
    /**
     * AR_CN is the book of every class serverClass makes; EXAM is saved with book type 2 and is
     * not offered by the book picker.
     */
    static final String AR_CN = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01", EXAM = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B03";
    /**
     * Tags by which the activity's fragments are looked up.
     */
    static final String MAIN = "FRAGMENT_TAG_MY_CLS_MAIN", DETAIL = "FRAGMENT_TAG_CLASS_DETAIL",
            CREATE = "FRAGMENT_TAG_CLS_CREATE", BOOKS = "FRAGMENT_TAG_BOOK_BELONG",
            MODIFY = "FRAGMENT_TAG_CLASS_INFO_MODIFY", MEMBERS = "FRAGMENT_TAG_CLASS_MEMBER";
    /**
     * Set by open; it is static so the static helpers can reach the current activity.
     */
    static FragmentActivity act;
    private MXRDBManager db;

    /** Starts the server and logs the teacher in as LoginActivity does after userLogin succeeds. */
    @Before
    public void setUp() {
        Host.startServer();
        db = MXRDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Logs in through ConnectServer and saves the user, with account and password, as logged
        // in, so the screens act as teacher 2.
        User user = ConnectServer.getInstance().uploadUserLoginInfo(new String[] {"13800000002", "123456"});
        user.setLogin(true);
        user.setAccount("13800000002");
        user.setPsw("123456");
        db.saveUser(user);
    }

    /** A class of the teacher's on the server, with a book and these students. */
    static JSONObject serverClass(String name, int... students) throws Exception {
        JSONArray classes = ReplacementServer.table("classes"), members = new JSONArray();
        // The new ID is one past the largest existing one; with IDs 1 and 3 in the table, the
        // class gets 4.
        int id = 0;
        for (int i = 0; i < classes.length(); i++) {
            id = Math.max(id, classes.getJSONObject(i).getInt("classID"));
        }
        for (int s : students) {
            // Each student starts with commentType 0, which the members test reads as comments
            // allowed.
            members.put(new JSONObject().put("userID", s).put("commentType", 0));
        }
        JSONObject k = new JSONObject().put("classID", id + 1).put("teacherID", 2).put("className", name)
                .put("invitePsw", "1234").put("books", new JSONArray().put(AR_CN)).put("members", members);
        // The returned object is the one in the table, so a test can change it as the server
        // would, or read what the app wrote into it.
        classes.put(k);
        return k;
    }

    /** A book as a finished download leaves it. */
    private void downloaded(String guid, String name, String type) {
        Book book = new Book();
        book.setGUID(guid);
        book.setBookName(name);
        book.setBookType(type);
        book.setLoadState(3);
        book.setDownloadPercent(100);
        db.saveBook(book);
    }

    private static void flipTeachers() throws Exception {
        JSONArray classes = ReplacementServer.table("classes");
        for (int i = 0; i < classes.length(); i++) {
            // Negating every teacherID leaves teacher 2 with no classes. A second call restores
            // the IDs, so tests call it again in finally.
            classes.getJSONObject(i).put("teacherID", -classes.getJSONObject(i).getInt("teacherID"));
        }
    }

    static View view(String tag, int id) {
        return act.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static String text(String tag, int id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    static List<String> rows(String tag, int id) {
        ListView list = (ListView) view(tag, id);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Building each row with getView(i, null, list) includes rows scrolled off screen;
            // with no adapter yet, the list is empty.
            texts.addAll(Host.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Clicks the row with that text, or the given button in it (0: the row itself). */
    static void clickRow(String tag, int id, String rowText, int button) {
        ListView list = (ListView) view(tag, id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.visibleTexts(row).contains(rowText)) {
                if (button == 0) {
                    // performItemClick goes through the list's item listener rather than the
                    // freshly built view itself; the position doubles as the id.
                    list.performItemClick(row, i, i);
                } else {
                    Host.click(row.findViewById(button));
                }
                return;
            }
        }
        // Reached when no row has the text; the message lists the rows that were there.
        throw new AssertionError(rowText + " not in " + rows(tag, id));
    }

    /** Waits, letting the screens' delayed steps (1 s after a server reply) run too. */
    static void await(final Callable<Boolean> condition) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Idling 100 ms per poll lets the steps the screens schedule with a delay run
                // while waiting.
                Host.idleFor(100);
                return condition.call();
            }
        });
    }

    static void showing(final String tag) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.isVisible();
            }
        });
    }

    static void awaitRow(final String tag, final int id, final String text, final boolean there) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment is checked first because rows fails on a missing fragment; with
                // there false, the wait ends once the text is gone.
                return act.getSupportFragmentManager().findFragmentByTag(tag) != null && rows(tag, id).contains(text) == there;
            }
        });
    }

    private void open(String name) {
        act = Host.start(MyClassActivity.class, new Intent());
        awaitRow(MAIN, R.id.list_mycls_cls, name, true);
    }

    private void openClass(String name) {
        open(name);
        clickRow(MAIN, R.id.list_mycls_cls, name, 0);
        showing(DETAIL);
    }

    private void pullDown() {
        int[] ys = {0, 400, 2000, 2000}, actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // A drag from y 0 down to 2000 at x 10, with event times 0 to 3, dispatched to the
            // class list's container to pull it down for a reload.
            view(MAIN, R.id.view_mycls_cls).dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
        }
    }

    @Test
    public void myClassesComeFromTheServerAreKeptAndPullDownReloads() throws Exception {
        JSONObject k = serverClass("初三（1）班", 1, 3);
        open("初三（1）班");
        List<String> rows = rows(MAIN, R.id.list_mycls_cls);
        // The row after the class name is its member count: two students.
        assertEquals("2名学生", rows.get(rows.indexOf("初三（1）班") + 1));
        // The loaded class is also stored locally, under teacher 2 and its class ID.
        assertEquals("初三（1）班", db.getClsInfo("2", k.getString("classID")).getClassName());

        k.put("className", "初三（2）班");
        pullDown();
        awaitRow(MAIN, R.id.list_mycls_cls, "初三（2）班", true);

        flipTeachers();
        try {
            pullDown();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return view(MAIN, R.id.view_mycls_no_cls).getVisibility() == View.VISIBLE;
                }
            });
            // With no classes, the empty view replaces the list and the local class list is
            // cleared to null.
            assertEquals(View.GONE, view(MAIN, R.id.view_mycls_cls).getVisibility());
            assertNull(db.getClsList("2"));
        } finally {
            flipTeachers();
        }
    }

    @Test
    public void createAClassWithNameInvitePasswordAndDownloadedBooks() throws Exception {
        downloaded(AR_CN, "AR 语文 八年级上", "1");
        downloaded(EXAM, "语文 单元测试卷", "2");
        // A class on the server gives open a row to wait for before the create button is pressed.
        serverClass("二班");
        open("二班");
        Host.click(view(MAIN, R.id.btn_mycls_create_cls));
        showing(CREATE);
        ((EditText) view(CREATE, R.id.edt_set_name)).setText("兴趣班");
        ((EditText) view(CREATE, R.id.edt_set_invite_psw)).setText("5678");
        Host.click(view(CREATE, R.id.rl_belong_book));
        showing(BOOKS);
        // Only the type 1 book is offered; the type 2 book saved above is left out.
        assertEquals("[AR 语文 八年级上]", rows(BOOKS, R.id.list_book).toString());
        clickRow(BOOKS, R.id.list_book, "AR 语文 八年级上", 0);
        Host.click(view(BOOKS, R.id.btn_choose_book_finish));
        showing(CREATE);
        assertEquals("AR 语文 八年级上", text(CREATE, R.id.txt_show_choosed_book));
        Host.click(view(CREATE, R.id.btn_create_cls_finish));
        awaitRow(MAIN, R.id.list_mycls_cls, "兴趣班", true);
        JSONArray classes = ReplacementServer.table("classes");
        JSONObject k = classes.getJSONObject(classes.length() - 1);
        // The new class is the last one in the table, with the typed name and password, the chosen
        // book and teacher 2.
        assertEquals("兴趣班/5678/[\"" + AR_CN + "\"]/2", k.getString("className") + "/" + k.getString("invitePsw") + "/"
                + k.getJSONArray("books") + "/" + k.get("teacherID"));
        assertEquals("AR 语文 八年级上", db.getClassBooks(k.getString("classID")).get(0).getBookName());
    }

    /**
     * Opens the edit fragment from a detail row, submits the value and waits until the detail
     * fragment is showing again.
     */
    private void modify(int row, String value) {
        Host.click(view(DETAIL, row));
        showing(MODIFY);
        ((EditText) view(MODIFY, R.id.edt_modify_info)).setText(value);
        Host.click(view(MODIFY, R.id.btn_edit_finish));
        showing(DETAIL);
    }

    @Test
    public void classDetailRenamesChangesInvitePasswordAndBooks() throws Exception {
        JSONObject k = serverClass("三班", 1);
        downloaded("4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B02", "AR 数学 五年级下", "1");
        openClass("三班");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(DETAIL, R.id.txt_show_choosed_book).equals("AR 语文 八年级上");
            }
        });
        assertEquals("1234/1人", text(DETAIL, R.id.txt_invite_psw) + "/" + text(DETAIL, R.id.txt_show_member_number));
        modify(R.id.rl_cls_name, "四班");
        modify(R.id.rl_invite_psw, "8888");
        assertEquals("四班/8888", text(DETAIL, R.id.txt_show_set_name) + "/" + text(DETAIL, R.id.txt_invite_psw));
        // Both edits must reach the server object as well as the screen.
        assertEquals("四班/8888", k.getString("className") + "/" + k.getString("invitePsw"));

        Host.click(view(DETAIL, R.id.rl_belong_book));
        showing(BOOKS);
        clickRow(BOOKS, R.id.list_book, "AR 数学 五年级下", 0);
        Host.click(view(BOOKS, R.id.btn_choose_book_finish));
        showing(DETAIL);
        // The newly chosen book is listed first, joined to the existing one with 、.
        assertEquals("AR 数学 五年级下、AR 语文 八年级上", text(DETAIL, R.id.txt_show_choosed_book));
        assertEquals(2, k.getJSONArray("books").length());
        Host.click(view(DETAIL, R.id.btn_cls_detail_back));
        awaitRow(MAIN, R.id.list_mycls_cls, "四班", true);
    }

    @Test
    public void membersAreListedRemovedAndTheirCommentsForbiddenAndAllowed() throws Exception {
        JSONObject k = serverClass("五班", 1, 3);
        openClass("五班");
        assertEquals("2人", text(DETAIL, R.id.txt_show_member_number));
        Host.click(view(DETAIL, R.id.rl_cls_member));
        awaitRow(MEMBERS, R.id.list_cls_member, "张小红", true);
        // Each member row shows a name, a comment toggle and a remove button.
        assertEquals("[王小明, 允许评论, 移除, 张小红, 允许评论, 移除]", rows(MEMBERS, R.id.list_cls_member).toString());

        clickRow(MEMBERS, R.id.list_cls_member, "王小明", R.id.btn_comment);
        awaitRow(MEMBERS, R.id.list_cls_member, "禁止评论", true);
        // The first toggle sets the first member's commentType to 1 and relabels its button; the
        // second toggle sets it back to 0.
        assertEquals(1, k.getJSONArray("members").getJSONObject(0).getInt("commentType"));
        clickRow(MEMBERS, R.id.list_cls_member, "王小明", R.id.btn_comment);
        awaitRow(MEMBERS, R.id.list_cls_member, "禁止评论", false);
        assertEquals(0, k.getJSONArray("members").getJSONObject(0).getInt("commentType"));

        clickRow(MEMBERS, R.id.list_cls_member, "张小红", R.id.btn_remove_member);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        awaitRow(MEMBERS, R.id.list_cls_member, "张小红", false);
        // Removal goes through a confirm dialog and leaves one member on the server.
        assertEquals(1, k.getJSONArray("members").length());
        Host.click(view(MEMBERS, R.id.btn_cls_member_back));
        showing(DETAIL);
        assertEquals("1人", text(DETAIL, R.id.txt_show_member_number));
    }

    @Test
    public void dismissAClass() throws Exception {
        // A second class must survive, showing that only the dismissed one is removed.
        serverClass("一班");
        JSONObject k = serverClass("六班");
        openClass("六班");
        Host.click(view(DETAIL, R.id.rl_remove_cls));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        showing(MAIN);
        assertFalse(rows(MAIN, R.id.list_mycls_cls).contains("六班"));
        assertTrue(rows(MAIN, R.id.list_mycls_cls).contains("一班"));
        assertFalse(ReplacementServer.table("classes").toString().contains("六班"));
        // The dismissed class is gone from the screen, the server table and the local database.
        assertFalse(db.isClsExist(k.getString("classID"), "2"));
    }
}
