/*
 * Logged in as a student, opens the famous teacher list, expands the first book's group, then
 * follows and unfollows the first teacher under it. Each click is checked three ways: the dialog
 * text, the button's new label and the rows of the stub server's follows table. That table is read
 * once, before the clicks, so the test relies on table returning the array the server writes to.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FamousTeacherListActivityTest {

    private static Button followButton(ExpandableListView list) {
        // Child 0 is the expanded group's header, so child 1 is the first teacher row.
        return (Button) list.getChildAt(1).findViewById(R.id.btn_cancel_attention);
    }

    private static void clickAndWait(final ExpandableListView list, final String toast, final String button) {
        Host.click(followButton(list));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the dialog and the relabel, so the label and table checks after
                // it do not run before the reply is handled.
                return Host.latestDialogTexts().contains(toast) && button.equals(followButton(list).getText().toString());
            }
        });
    }

    @Test
    public void studentFollowsAndUnfollowsATeacherOfABook() throws Exception {
        Host.startServer();
        // Emptied first so that follows left by earlier tests do not count toward the expected
        // length.
        Host.clear("follows");
        JSONArray follows = ReplacementServer.table("follows");
        Host.logIn("13800000001");
        FamousTeacherListActivity screen = Host.start(FamousTeacherListActivity.class, new Intent());
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elv_famous_teacher);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        assertTrue(Host.visibleTexts(list).toString(), Host.visibleTexts(list).contains("AR 语文 八年级上"));
        list.expandGroup(0);
        Host.idleFor(0);
        assertTrue(Host.visibleTexts(list.getChildAt(1)).contains("李老师"));
        assertEquals("关注", followButton(list).getText().toString());

        clickAndWait(list, "关注成功", "取消关注");
        assertEquals(1, follows.length());
        assertEquals("2", follows.getJSONObject(0).optString("teacherID"));
        assertEquals("1", follows.getJSONObject(0).optString("userID"));

        clickAndWait(list, "取消关注成功", "关注");
        assertEquals(0, follows.length());
    }
}
