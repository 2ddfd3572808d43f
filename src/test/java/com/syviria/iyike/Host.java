package com.syviria.iyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/** Does the host's part for tests and the start: the replacement server, starting screens, the looper. */
public final class Host {
    private Host() {
    }

    /**
     * Starts the replacement server in its seed state, and forgets the app's singletons that hold the previous test's
     * Context (each test gets a new application, as a new process would).
     */
    public static void startServer() {
        try {
            ReplacementServer.start();
            ReplacementServer.reset();
            forget("com.syviria.iyike.util.MXRDBManager", "sInstance");
            forget("com.syviria.iyike.util.downloader.MXRDownloadManager", "sDownloadManager");
            forget("com.syviria.iyike.util.downloader.ExamBookDownloader", "sDownloadManager");
            forget("com.syviria.iyike.util.DataStatistics", "dataStatistics");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void forget(String type, String field) throws Exception {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds; background work posts its results there. */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not reached");
    }

    /** Runs the main looper's delayed messages up to the given time from now. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the app asked for last, as the system would, and checks its class. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the visible views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the dialog shown last, or an empty list. */
    public static List<String> latestDialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.getWindow() == null ? new ArrayList<String>()
                : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view with that id, past the screens' 400-500 ms double-tap guards. */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        try {
            Thread.sleep(Math.max(0, lastClick + 510 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    private static long lastClick;

    /** Stores a logged-in user as the login screen does once the server accepted the password. */
    public static void storeLogin(String userID, String account, int accountType) {
        com.syviria.iyike.model.User user = new com.syviria.iyike.model.User();
        user.setUserID(userID);
        user.setAccount(account);
        user.setPsw("123456");
        user.setAccountType(accountType);
        user.setLogin(true);
        com.syviria.iyike.util.MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits until the list with that id shows its items, then taps the item at position. */
    public static void pick(final Activity activity, final int listId, int position) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View list = activity.findViewById(listId);
                return list != null && list.isShown() && ((android.widget.ListView) list).getAdapter() != null;
            }
        });
        shadowOf((android.widget.ListView) activity.findViewById(listId)).performItemClick(position);
        idleFor(10);
    }

    /** Runs the looper a second at a time until the activity finishes. */
    public static void waitFinished(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(1000);
                return activity.isFinishing();
            }
        });
    }

    /** Clicks the view with that id in the dialog shown last. */
    public static void clickInDialog(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Logs the user in as LoginActivity stores it, with the details MainManageActivity then keeps. */
    public static void logIn(String account) {
        com.syviria.iyike.util.ConnectServer server = com.syviria.iyike.util.ConnectServer.getInstance();
        com.syviria.iyike.util.MXRDBManager db = com.syviria.iyike.util.MXRDBManager.getInstance(RuntimeEnvironment.getApplication());
        com.syviria.iyike.model.User user = server.uploadUserLoginInfo(new String[] {account, "123456"});
        user.setLogin(true);
        user.setAccount(account);
        user.setPsw("123456");
        db.saveUser(user);
        com.syviria.iyike.model.User detail = server.getUserDetailInfo(new String[] {user.getUserID()});
        detail.setUserID(user.getUserID());
        db.addUserDetailInfo(detail);
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A private field's value, for state a screen keeps without showing it (e.g. data a bare thread loaded). */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Empties a table of the replacement server (its state outlives a test). */
    public static void clear(String table) {
        org.json.JSONArray rows = ReplacementServer.table(table);
        while (rows.length() > 0) {
            rows.remove(0);
        }
    }
}
