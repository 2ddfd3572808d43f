/*
 * Student 3 reaches JoinClassActivity from the famous teacher list and joins a class by checking
 * its row and typing the invite password. Results are read from the stub server's classes table,
 * which lives across tests. For that reason setUp strips student 3 from class 1, and the scrolling
 * test removes the classes it adds in finally. The second test checks that recycled rows do not
 * keep the joined label, and that a checked row scrolled off screen is still the one joined.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class JoinClassActivityTest {

    /** The members of the server's class. */
    private static JSONArray members(int classID) throws Exception {
        JSONArray classes = ReplacementServer.table("classes");
        // There is no bound: if no class has the ID, getJSONObject throws once i passes the end of
        // the table.
        for (int i = 0; ; i++) {
            if (classes.getJSONObject(i).getInt("classID") == classID) {
                return classes.getJSONObject(i).getJSONArray("members");
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Matches the serialized members text, such as {"userID":3}, and drops the last entry
        // until no match is left; this takes student 3's entries to be at the end of the list.
        while (members(1).toString().contains(":3")) {  // student 3 joined class 1 in an earlier test
            members(1).remove(members(1).length() - 1);
        }
        Host.logIn("13800000003");
    }

    /** Student 3 opens the join screen from the famous teacher list (book 1, teacher 2). */
    private static JoinClassActivity openJoin() {
        FamousTeacherListActivity teachers = Host.start(FamousTeacherListActivity.class, new Intent());
        final ExpandableListView list = (ExpandableListView) teachers.findViewById(R.id.elv_famous_teacher);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        list.expandGroup(0);
        Host.idleFor(0);
        // Child 1 is the first teacher row under the expanded group 0.
        Host.click(list.getChildAt(1).findViewById(R.id.btn_join_class));
        final JoinClassActivity join = Host.startNext(JoinClassActivity.class);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Rows appear only after the class list arrives, so callers can pick a row as soon
                // as this returns.
                return ((ListView) join.findViewById(R.id.lv_content_class_list)).getChildCount() > 0;
            }
        });
        return join;
    }

    private static void join(JoinClassActivity join, int row, String password, final String toast) {
        ListView list = (ListView) join.findViewById(R.id.lv_content_class_list);
        Host.click(list.getChildAt(row).findViewById(R.id.rb_class_name));
        confirm(join, password, toast);
    }

    /** Types the invite password for the checked class, confirms and waits for the toast. */
    private static void confirm(JoinClassActivity join, String password, final String toast) {
        ((EditText) join.findViewById(R.id.et_sectet_sign)).setText(password);
        Host.click(join, R.id.btn_finish_join);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.latestDialogTexts().contains(toast);
            }
        });
    }

    @Test
    public void studentJoinsWithTheInvitePasswordAndAWrongOneIsRefused() throws Exception {
        JoinClassActivity join = openJoin();
        assertTrue(Host.visibleTexts(join.findViewById(R.id.lv_content_class_list)).contains("初二（3）班"));
        // Row 0 is class 1. A wrong password must leave the screen open and the server's member
        // list unchanged.
        join(join, 0, "0000", "加入班级失败");
        assertFalse(join.isFinishing());
        assertFalse(members(1).toString().contains(":3"));
        join(join, 0, "1234", "加入班级成功");
        assertTrue(join.isFinishing());
        assertTrue(members(1).toString().contains(":3"));
    }

    @Test
    public void aScrolledListShowsAndJoinsTheClassesAsTheyAre() throws Exception {
        JSONArray classes = ReplacementServer.table("classes");
        // Adds classes 101 to 115 for teacher 2, with passwords p1 to p15. Only class 115 already
        // lists student 3, so it is the one row that should read as joined.
        for (int i = 1; i <= 15; i++) {  // the last one already joined: listed last
            classes.put(new JSONObject("{classID:" + (100 + i) + ",teacherID:2,className:'班" + i + "',invitePsw:'p" + i
                    + "',books:['4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01'],members:" + (i == 15 ? "[{userID:3}]}" : "[]}")));
        }
        try {
            JoinClassActivity join = openJoin();
            ListView list = (ListView) join.findViewById(R.id.lv_content_class_list);
            list.setSelection(list.getCount() - 1);
            Host.idleFor(0);
            assertTrue(Host.visibleTexts(list).contains("已加入"));
            // Scrolling up two row heights makes the list reuse row views; none of them may keep
            // the joined label.
            list.scrollListBy(-2 * list.getChildAt(0).getHeight());
            Host.idleFor(0);
            assertFalse(Host.visibleTexts(list).contains("已加入"));  // rows seen again show as not joined

            list.setSelection(list.getCount() - 1);
            Host.idleFor(0);
            // The second-to-last visible row is a class not yet joined. Its first text, e.g. 班14,
            // gives password p14 and class ID 114.
            String name = Host.visibleTexts(list.getChildAt(list.getChildCount() - 2)).get(0);
            Host.click(list.getChildAt(list.getChildCount() - 2).findViewById(R.id.rb_class_name));
            list.setSelection(0);  // the checked row leaves the screen before the confirm
            Host.idleFor(0);
            confirm(join, "p" + name.substring(1), "加入班级成功");
            assertTrue(members(100 + Integer.parseInt(name.substring(1))).toString().contains(":3"));
        } finally {
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked.
            for (int i = classes.length() - 1; i >= 0; i--) {
                if (classes.getJSONObject(i).getInt("classID") > 100) {
                    classes.remove(i);
                }
            }
        }
    }
}
