/*
 * Drives the teacher's message screen end to end against the replacement server. With nothing
 * sent, the screen offers the editor. A message sent through ConnectServer shows in the sent list
 * once the editor's OK result comes back. Tapping its row opens the content page, and a confirmed
 * long press deletes it. The "messages" table that ReplacementServer returns is the server's live
 * state, so its length at the end shows whether the delete reached the server.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ConnectServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherReceivedMsgActivityTest {

    @Test
    public void noneSentOffersToSendThenTheSentListOpensAndDeletesAMessage() throws Exception {
        Host.startServer();
        // Emptying the table is what makes the screen open in its nothing-sent state, with the
        // send button shown.
        Host.clear("messages");
        JSONArray messages = ReplacementServer.table("messages");
        Host.logIn("13800000002");
        final TeacherReceivedMsgActivity screen = Host.start(TeacherReceivedMsgActivity.class, new Intent());

        // none sent: it offers the editor; the message it sends shows in the sent list
        Host.click(screen, R.id.btn_to_send_msg);
        Intent editor = Host.nextStarted();
        assertEquals(SendMessageActivity.class.getName(), editor.getComponent().getClassName());
        // The message is posted straight to the server here; the editor's result below only makes
        // the screen load its list again.
        assertTrue(ConnectServer.getInstance().sendMessage("2", "1", "周五开家长会", "1", "周五开家长会", "2",
                new ArrayList<String>()));
        // Handing RESULT_OK back for the editor's intent is what triggers the reload.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, null);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View list = screen.findViewById(R.id.msg_send_listview);
                // The reload finishes later, so this is polled; the list must be shown, not merely
                // present, and must hold the message's text.
                return list != null && list.isShown() && Host.visibleTexts(list).contains("周五开家长会");
            }
        });
        ListView list = (ListView) screen.findViewById(R.id.msg_send_listview);
        // A date shown as 1969 or 1970 would mean an empty or zero timestamp became the epoch,
        // shifted by time zone; the pattern rejects either year.
        assertFalse(Host.visibleTexts(list).toString().matches(".*19(69|70)-.*"));  // its date came through

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = Host.nextStarted();
        assertEquals(MessageSentContentActivity.class.getName(), page.getComponent().getClassName());
        // The content page's URL is the server row's msgURL followed by a query starting "?para=",
        // so only that prefix is compared.
        assertTrue(page.getStringExtra("MESSAGEURL").startsWith(messages.getJSONObject(0).getString("msgURL") + "?para="));

        // deleted on the server, and the screen offers to send again
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Confirming sends the delete; the send button showing again means the list is empty and
        // the screen is back in its nothing-sent state.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.btn_to_send_msg).isShown();
            }
        });
        assertEquals(0, messages.length());
    }
}
