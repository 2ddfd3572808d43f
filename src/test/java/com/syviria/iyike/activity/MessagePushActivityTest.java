/*
 * Covers the student's message inbox against the stub server. A message the teacher sends to class
 * 1 appears unread; opening it marks it read and starts the content page on the server's URL. Once
 * deleted, it stays away from a fresh inbox, and pressing back starts one main screen. The second
 * test sends a push broadcast and checks that it reaches both the open inbox and the main screen's
 * news badge and notice.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ConnectServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MessagePushActivityTest {

    @Before
    public void setUp() {
        Host.startServer();
        // Messages are cleared so each test starts with an empty inbox for student 1.
        Host.clear("messages");
        Host.logIn("13800000001");
    }

    /** The teacher sends a message to class 1, which has student 1. */
    private static void teacherSends(String title) {
        // Goes straight to the server, bypassing the UI; the assertion requires the send to report
        // success.
        assertTrue(ConnectServer.getInstance().sendMessage("2", "1", title, "1", "周六九点", "2", new ArrayList<String>()));
    }

    /** Runs the looper until the inbox has asked the server for new messages and found none. */
    private static void waitForNoNewMessage(final MessagePushActivity inbox) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // noNewMsg is read by reflection; Boolean.TRUE.equals also covers a null value
                // before the first poll ends.
                return Boolean.TRUE.equals(Host.field(inbox, "noNewMsg"));
            }
        });
    }

    @Test
    public void inboxGetsTheMessageOpensItAsReadDeletesItAndGoesBackOnce() throws Exception {
        teacherSends("春游通知");
        // Built with Robolectric directly so the test can later pause, stop and destroy this same
        // inbox.
        ActivityController<MessagePushActivity> controller = Robolectric.buildActivity(MessagePushActivity.class,
                new Intent()).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.pl_msg_received);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.visibleTexts(list).contains("春游通知");
            }
        });
        View unread = list.getChildAt(1).findViewById(R.id.img_msg_isimportant);  // row 0: the pull header
        assertEquals(View.VISIBLE, unread.getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent page = Host.nextStarted();
        assertEquals(MessagePushContentActivity.class.getName(), page.getComponent().getClassName());
        String msgURL = ReplacementServer.table("messages").getJSONObject(0).getString("msgURL");
        // The page URL is the server's msgURL with a ?para= query appended.
        assertTrue(page.getStringExtra("MessageUrl").startsWith(msgURL + "?para="));
        Host.idleFor(0);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.img_msg_isimportant).getVisibility());

        // deleted, it stays away when the inbox is opened again
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Host.idleFor(0);
        // Only the pull header row is left.
        assertEquals(1, list.getChildCount());
        MessagePushActivity again = Host.start(MessagePushActivity.class, new Intent());
        // The fresh inbox must have polled and found nothing before its empty view is checked.
        waitForNoNewMessage(again);
        Host.idleFor(0);
        assertTrue(again.findViewById(R.id.ll_no_msg).isShown());

        // back: one main screen is started
        Host.click(controller.get(), R.id.iv_back);
        controller.pause().stop().destroy();
        int mains = 0;
        // Drains every intent still queued, so the count covers all starts since the earlier
        // checks, not only the back press.
        for (Intent next = Host.nextStarted(); next != null; next = Host.nextStarted()) {
            mains += MainManageActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void pushReachesTheMainScreenAndTheOpenInbox() {
        final MainManageActivity main = Host.start(MainManageActivity.class, new Intent());
        Host.click(main, R.id.iv_bookshelf);
        final MessagePushActivity inbox = Host.start(MessagePushActivity.class, new Intent());
        waitForNoNewMessage(inbox);
        // The badge starts hidden, so the later VISIBLE check shows that the push caused it.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());

        teacherSends("家长会通知");
        // Delivered as a JPush message-received broadcast, with the app's package name as its
        // category.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.syviria.iyike").putExtra(JPushInterface.EXTRA_MESSAGE, "你有一条新消息"));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.visibleTexts(inbox.findViewById(R.id.pl_msg_received)).contains("家长会通知");
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());
        assertTrue(Host.visibleTexts(main.findViewById(R.id.tv_new_book_notice)).contains("你有一条新消息"));
    }
}
