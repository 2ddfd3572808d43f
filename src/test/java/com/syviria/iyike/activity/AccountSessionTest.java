/*
 * Robolectric tests of session-level flows against the stub server: launch routing with a stored
 * login, the intro screen's exit and continue buttons, logout, the settings screen's update check
 * and the UpdateService download, and sending feedback. setUp starts the server and stores a login
 * for user 1 before each test, so every activity here starts logged in. Tests drive activities
 * through Host helpers and Robolectric shadows. They read started intents and results from the
 * shadows and pass results back by hand, because no real activity stack runs.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.service.UpdateService;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MXRDBManager;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    @Before
    public void setUp() {
        Host.startServer();
        Host.storeLogin("1", "13800000001", 1);
    }

    @Test
    public void aStoredUserStartsOnTheMainScreen() {
        // Even with a stored login, LaunchActivity goes through LoginActivity, which must already
        // be finishing when it is captured, and then on to MainManageActivity.
        Host.start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idleFor(200);
        assertTrue(Host.startNext(LoginActivity.class).isFinishing());
        Host.startNext(MainManageActivity.class);
    }

    @Test
    public void introExitClosesAndContinueOpensMainWhoseExitDialogClosesBoth() {
        IntroActivity intro = Host.start(IntroActivity.class, new Intent());
        Host.click(intro, R.id.btn_exit);
        assertTrue(intro.isFinishing());
        intro = Host.start(IntroActivity.class, new Intent());
        Host.click(intro, R.id.btn_continue);
        // Continue starts main for result. The captured intent is built into a real controller so
        // that main's back-key exit dialog can run.
        Intent started = shadowOf(intro).getNextStartedActivityForResult().intent;
        ActivityController<MainManageActivity> main = Robolectric.buildActivity(MainManageActivity.class, started).setup();
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.clickInDialog(R.id.btn_confirm);
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        // Passes main's result code back to intro by hand. Intro must finish on it, so confirming
        // main's exit dialog closes both screens.
        shadowOf(intro).receiveResult(started, shadowOf(main.get()).getResultCode(), null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logoutGoesBackToLoginWithNoUserStored() {
        ActivityController<MainManageActivity> main = Robolectric.buildActivity(MainManageActivity.class).setup();
        Host.click(main.get(), R.id.iv_bookmy);
        Host.idleFor(10);
        Host.click(main.get(), R.id.btn_teacher_setting);
        SettingActivity setting = Host.startNext(SettingActivity.class);
        // Main is stopped as it would be behind settings. Restarting it after logout must make it
        // finish, and LoginActivity must be the next screen.
        main.pause().stop();
        Host.click(setting, R.id.btn_edit_account_logout);
        Host.clickInDialog(R.id.btn_confirm);
        assertTrue(setting.isFinishing());
        main.restart();
        assertTrue(main.get().isFinishing());
        Host.startNext(LoginActivity.class);
        assertNull(MXRDBManager.getInstance(setting).getLoginUserID());
    }

    @Test
    public void settingsNewVersionDialogStartsTheUpdateServiceWhichDownloadsWithProgress() throws Exception {
        // left before the server's reply (the server answers once it has the lock): the reply shows no dialog
        SettingActivity left;
        synchronized (ReplacementServer.class) {
            left = Host.start(SettingActivity.class, new Intent());
            Host.click(left, R.id.btn_teacher_setting_back);
        }
        // Reads the private handler by reflection and polls up to 500 × 20 ms, about 10 s, until
        // the reply message is queued. Idling then delivers it to the departed activity, which
        // must show no dialog.
        android.os.Handler reply = (android.os.Handler) Host.field(left, "mHandler");
        for (int i = 0; i < 500 && !reply.hasMessages(1); i++) {  // NEW_VERSION
            Thread.sleep(20);
        }
        Host.idleFor(0);
        assertNull(ShadowDialog.getLatestDialog());

        // A second settings screen that stays open gets the same reply and must show the confirm
        // dialog.
        SettingActivity setting = Host.start(SettingActivity.class, new Intent());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.latestDialogTexts().contains("确定");
            }
        });
        Host.clickInDialog(R.id.btn_confirm);
        // Confirming starts UpdateService. The service is built from that intent and
        // onStartCommand is called directly, because Robolectric does not run started services by
        // itself.
        Intent intent = shadowOf(setting).getNextStartedService();
        final UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        // Exactly one notification must be showing while the download runs.
        NotificationManager notes = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notes).size());
        // The download runs off the main thread. Wait until the service stops itself; its
        // notification must then be gone, the updating flag cleared, and the saved apk the same
        // length as the stub server's file.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(0, shadowOf(notes).size());
        assertFalse(ARUtil.getInstance().getIsUpdating(service));
        assertEquals(new File("stubs/stubserver/files/app/app-2.2.apk").length(),
                new File(MXRConstant.APP_ROOT_PATH + "app-2.2.apk").length());
    }

    @Test
    public void feedbackIsSentAndTooShortTextIsRefused() throws Exception {
        // Feedback is reached from the settings row ll_feed_back and opens AboutActivity.
        Host.click(Host.start(SettingActivity.class, new Intent()), R.id.ll_feed_back);
        AboutActivity about = Host.startNext(AboutActivity.class);
        // Counting rows first lets the test find the new entry at index before, whatever earlier
        // tests added.
        int before = ReplacementServer.table("feedback").length();
        // Two characters is below the app's minimum length, so commit shows the min-size message
        // and adds no row. Multi-line text passes and must reach the server unchanged, newline
        // included.
        Host.type(about, R.id.et_idea, "ab");
        Host.click(about, R.id.iv_commit);
        assertEquals(about.getString(R.string.min_size_length_message), Host.latestDialogTexts().get(0));
        Host.type(about, R.id.et_idea, "第一行\n第二行");
        Host.click(about, R.id.iv_commit);
        Host.waitFinished(about);
        JSONArray feedback = ReplacementServer.table("feedback");
        assertEquals(before + 1, feedback.length());
        assertEquals("第一行\n第二行", feedback.getJSONObject(before).getString("text"));
    }
}
