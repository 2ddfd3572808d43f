package com.syviria.iyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

    /** Connects or cuts every network of the device (ConnectServer.checkNetwork looks at them all). */
    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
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

    /** Logs in through the login and intro screens; returns the main screen they open. */
    public static Activity logInToMain(String phone) {
        final Activity login = start(com.syviria.iyike.activity.LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
        click(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        click(startNext(com.syviria.iyike.activity.IntroActivity.class), R.id.btn_continue);
        return startNext(com.syviria.iyike.activity.MainManageActivity.class);
    }

    public static android.widget.GridView grid(Activity screen, int id) {
        return (android.widget.GridView) screen.findViewById(id);
    }

    /** Taps the store's book at that position; returns the detail screen the tap opens, once it may download. */
    public static Activity openDetail(final Activity main, int position) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid(main, R.id.grid_view).getAdapter() != null;
            }
        });
        grid(main, R.id.grid_view).performItemClick(null, position, position);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        final Activity detail = startNext(com.syviria.iyike.activity.BookDetailActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.btn_download_pause).isEnabled();
            }
        });
        return detail;
    }

    /** Waits until the detail screen's download button shows that text. */
    public static void waitForButton(final Activity detail, final int text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getString(text).equals(((TextView) detail.findViewById(R.id.btn_download_pause)).getText().toString());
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

    /** Puts the store's book at that position on the shelf, downloaded through its detail screen (confirming the ask). */
    public static Activity downloadBook(Activity main, int position) {
        Activity detail = openDetail(main, position);
        startDownload(detail);
        waitForButton(detail, R.string.btn_downloaded);
        return detail;
    }

    /** Taps the detail screen's download button, confirming the ask if one shows. */
    public static void startDownload(Activity detail) {
        click(detail, R.id.btn_download_pause);
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing() && ask.findViewById(R.id.btn_confirm) != null) {
            click(ask.findViewById(R.id.btn_confirm));
        }
    }

    /** Starts the detail screen's download (confirming the ask), pauses it while the server holds it half way; returns the offset saved. */
    public static long downloadAndPause(final Activity detail, final String guid) {
        ReplacementServer.ranges().clear();
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        ReplacementServer.holdDownloads(hold);
        try {
            click(detail, R.id.btn_download_pause);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ReplacementServer.ranges().size() == 1
                            && detail.findViewById(R.id.fl_progress_parent).getVisibility() == View.VISIBLE;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();  // what the download's start posted, shown before the tap as on a device
            click(detail, R.id.fl_progress_parent);
        } finally {
            hold.countDown();
            ReplacementServer.holdDownloads(null);
        }
        final com.syviria.iyike.util.MXRDBManager db = com.syviria.iyike.util.MXRDBManager.getInstance(detail);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db.getCaches(guid) != null;
            }
        });
        return db.getCaches(guid).get(0).getProgress();
    }

    /** Opens the main screen's shelf tab once it shows that many books; returns its grid. */
    public static android.widget.GridView shelf(final Activity main, final int books) {
        click(main, R.id.iv_bookshelf);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid(main, R.id.gv_bookshelf) != null && grid(main, R.id.gv_bookshelf).getAdapter() != null
                        && grid(main, R.id.gv_bookshelf).getAdapter().getCount() == books;
            }
        });
        return grid(main, R.id.gv_bookshelf);
    }
}
