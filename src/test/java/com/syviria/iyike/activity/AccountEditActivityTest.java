/*
 * Robolectric tests of the teacher's profile screens against the local stub server. setUp starts
 * the server, adds one user row to its "users" table and stores that login, builds
 * MainManageActivity, waits until the user record is saved locally, then opens the tab behind
 * iv_bookmy. Tests open AccountEditActivity from rows of that tab and then read the server's view
 * of the user from the field server. They rely on the table holding that same object and not a
 * copy. removeUser drops the table's last row, undoing setUp's put as long as nothing else was
 * appended.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.MXRDBManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest {
    /**
     * The user row handed to the stub server; values the app uploads are asserted through this
     * object.
     */
    private JSONObject server;
    private ActivityController<MainManageActivity> controller;
    private MainManageActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        server = new JSONObject().put("userID", 9106).put("userAccount", "13900000061").put("psw", "123456")
                .put("userType", 2).put("nickName", "zhao").put("realName", "赵老师").put("depName", "一年级")
                .put("teachCertificate", "20150000000000061").put("schoolName", "第一实验中学")
                .put("userAvatar", "");
        ReplacementServer.table("users").put(server);
        Host.storeLogin("9106", "13900000061", 2);
        controller = Robolectric.buildActivity(MainManageActivity.class).setup();
        main = controller.get();
        // The stored login is only the session; the clicks below need the full user record, so
        // poll until the main screen's startup has fetched and saved it.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MXRDBManager.getInstance(main).getUserIfExist() != null;
            }
        });
        // Switches to the profile tab and idles briefly so its rows exist before tests click them.
        Host.click(main, R.id.iv_bookmy);
        Host.idleFor(10);
    }

    @After
    public void removeUser() {
        // Runs after failing tests too, so the next setUp again starts with exactly one added
        // user.
        ReplacementServer.table("users").remove(ReplacementServer.table("users").length() - 1);
    }

    /**
     * Clicks a profile row by view id and returns the AccountEditActivity that click started.
     */
    private AccountEditActivity open(int row) {
        Host.click(main, row);
        AccountEditActivity edit = Host.startNext(AccountEditActivity.class);
        Host.idleFor(10);
        return edit;
    }

    /**
     * Edits one field: opens the row, types into the single edit box, confirms, and waits for the
     * edit screen to finish so the next step sees the saved value.
     */
    private void editText(int row, String value) {
        AccountEditActivity edit = open(row);
        Host.type(edit, R.id.et_edit_my_info, value);
        Host.click(edit, R.id.btn_edit_my_info_finish);
        Host.waitFinished(edit);
    }

    /**
     * Always submits 1234567 as the new password. It does not wait, because a wrong old password
     * keeps the screen open with a dialog.
     */
    private void password(AccountEditActivity edit, String old) {
        Host.type(edit, R.id.et_previouspassword, old);
        Host.type(edit, R.id.et_newpassword, "1234567");
        Host.type(edit, R.id.et_confirmpassword, "1234567");
        Host.click(edit, R.id.btn_editpassword_finish);
    }

    @Test
    public void mainScreenRefreshesTheProfileAndTheMyTabShowsIt() {
        // These values come only from setUp's server row, not from the stored login, so seeing
        // them proves the profile was loaded from the server.
        assertTrue(Host.visibleTexts(main.findViewById(R.id.content)).containsAll(
                Arrays.asList("20150000000000061", "第一实验中学", "一年级")));
    }

    @Test
    public void editsTheProfilePasswordAndAvatar() throws Exception {
        editText(R.id.ll_edit_nickname, "laoshi_zhao");
        editText(R.id.ll_edit_colloge, "二年级");
        // The school is chosen through cascading lists: province, city, area, then school, each
        // picked by position. The stub server's data decides that positions 1, 1, 0, 1 lead to the
        // school asserted below.
        AccountEditActivity edit = open(R.id.ll_edit_school);
        Host.pick(edit, R.id.lv_myprovince, 1);
        Host.pick(edit, R.id.lv_city, 1);
        Host.pick(edit, R.id.lv_area, 0);
        Host.pick(edit, R.id.lv_school, 1);
        Host.waitFinished(edit);
        assertEquals("laoshi_zhao 二年级 鄞州实验小学",
                server.get("nickName") + " " + server.get("depName") + " " + server.get("schoolName"));
        // Sends main through stop and restart to check that the tab shows the edited values once
        // the screen comes back.
        controller.pause().stop().restart().resume();
        assertTrue(Host.visibleTexts(main.findViewById(R.id.content)).containsAll(
                Arrays.asList("laoshi_zhao", "二年级", "鄞州实验小学")));

        // The first try gives an old password other than setUp's 123456, so the screen must refuse
        // with a dialog and stay open. The second gives the right one, so it must finish and
        // change psw.
        edit = open(R.id.ll_edit_password);
        password(edit, "654321");
        assertEquals("输入的原密码不正确", Host.latestDialogTexts().get(0));
        password(edit, "123456");
        Host.waitFinished(edit);
        assertEquals("1234567", server.get("psw"));

        // Avatar change: the gallery pick returns a content Uri, then main starts a second
        // activity for result, whose result carries a 128x128 bitmap under "data".
        Host.click(main, R.id.editinfo_img);
        Host.click(main, R.id.btn_gallery_get);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
        // The upload is asynchronous, so poll until the local database holds an avatar URL.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !android.text.TextUtils.isEmpty(MXRDBManager.getInstance(main).getLoginUsrAvatar());
            }
        });
        assertEquals(server.get("userAvatar"), MXRDBManager.getInstance(main).getLoginUsrAvatar());
        // The saved URL must match the server row and be fetchable. Its first two bytes, joined
        // high byte first (in.read() << 8 | in.read()), must equal 0xFFD8.
        InputStream in = new URL(server.getString("userAvatar")).openStream();
        assertEquals(0xFFD8, in.read() << 8 | in.read());
        in.close();
    }
}
