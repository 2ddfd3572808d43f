/*
 * Drives the AR reading screen from start to finish under Robolectric. Each test starts the
 * replacement server, shelves the sample book through the real file-list, database and download
 * code, then opens MXRARActivity and plays the engine's part by calling its public Msg methods
 * from worker threads. Media players are recorded as they are created, so assertions can check the
 * newest one. Every opened screen is kept so that tearDown can end it. Helpers cover the offline
 * page, swipes, capture screens with shadowed camera and recorder, and reading back the saved
 * own-button file.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRFileListManager;
import com.syviria.iyike.util.XMLParse;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.ImageViewDialog;
import com.syviria.iyike.view.OnLineReadFragment;
import com.syviria.iyike.view.TestBankFragment;
import com.syviria.iyike.view.VideoViewDialog;
import com.syviria.iyike.view.WebsiteViewDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The AR reading screen with the sample book of the replacement server; the engine's calls are made as it makes them. */
@RunWith(RobolectricTestRunner.class)
public class ARReadingTest {
    /**
     * Identifies the sample book. The same value keys its database row, its file-list address, its
     * folder and the intent extra that opens it.
     */
    static final String GUID = "4F3A2B1C0D9E8F7A6B5C4D3E2F1A0B01";
    /**
     * Filled by the create listener in setUp in creation order, so the last element is always the
     * newest player.
     */
    static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Every controller opened by open or by a test is added here so that tearDown can end it.
     */
    static final List<ActivityController<MXRARActivity>> screens = new ArrayList<ActivityController<MXRARActivity>>();

    @Before
    public void setUp() {
        Host.startServer();
        // Gives the secure settings a fixed device id before any screen reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        // The tests read sent engine messages from index 0, so the list left by the previous test
        // is emptied first.
        UnityPlayer.sentMessages.clear();
        players.clear();
        // Every data source reports a 1000 ms duration and no preparation delay, so players can
        // prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Each test therefore begins with the book fully downloaded.
        shelveSampleBook();
    }

    /** Ends the screens as the system does (which also ends their camera focus task). */
    @After
    public void tearDown() {
        // The list is copied and cleared first, so it is empty for the next test even if ending
        // one screen throws.
        List<ActivityController<MXRARActivity>> open = new ArrayList<ActivityController<MXRARActivity>>(screens);
        screens.clear();
        for (ActivityController<MXRARActivity> screen : open) {
            // Runs the remaining lifecycle steps in the order the system uses.
            screen.pause().stop().destroy();
        }
    }

    /** Puts the sample book on the shelf as BookDetailActivity does: its file list, its Book row, its download. */
    static void shelveSampleBook() {
        Book book = new Book();
        book.setGUID(GUID);
        book.setBookType("1");
        book.setFileListURL("http://res.example/books/" + GUID + "/filelist");
        // The file list arrives encrypted from the server and is stored decrypted, keyed by the
        // GUID.
        MXRFileListManager lists = new MXRFileListManager();
        lists.saveFileList(RuntimeEnvironment.getApplication(), GUID,
                Cryption.decryption(lists.getWebFileContent(book.getFileListURL())));
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        MXRDownloadManager.getInstance(RuntimeEnvironment.getApplication()).ctrlAddItemToFlow(book, false);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the saved row until the download code sets its load state to 3; waitUntil
                // fails the test after about 1000 rounds.
                return MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).getBook(GUID).getLoadState() == 3;
            }
        });
    }

    /** Opens the book as the shelf does, until it is loaded (the online view behind the loading dialog) or refused. */
    static MXRARActivity open() {
        // setup runs create, start, post-create, resume and visible, so loading begins at once.
        ActivityController<MXRARActivity> screen = Robolectric.buildActivity(MXRARActivity.class,
                new Intent().putExtra("guid", GUID)).setup();
        screens.add(screen);
        final MXRARActivity ar = screen.get();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Any dialog with visible text counts as a refusal, as in the config-less open at
                // the end of the first test.
                return ar.getSupportFragmentManager().findFragmentById(R.id.content) != null
                        || !Host.latestDialogTexts().isEmpty();
            }
        });
        return ar;
    }

    /** Calls the activity's Msg method by name from a thread of its own, as the engine does. */
    static void engine(final MXRARActivity ar, String name, final Object... args) throws Exception {
        // Every public method with that name is invoked, each on a new thread. A name with no
        // match makes no call and only lets the looper idle.
        for (final Method m : MXRARActivity.class.getMethods()) {
            if (m.getName().equals(name)) {
                FutureTask<Object> call = new FutureTask<Object>(new Callable<Object>() {
                    public Object call() throws Exception {
                        return m.invoke(ar, args);
                    }
                });
                new Thread(call).start();
                // Blocking on get keeps engine calls in order, and an exception thrown inside
                // comes back wrapped in an ExecutionException.
                call.get();
            }
        }
        // Lets 200 ms of main-looper work run, so whatever the call posted to the main thread is
        // done before the assertions.
        Host.idleFor(200);
    }

    /** The media player made last plays this file of the book (with null: a sound of the app). */
    static void assertPlaying(String file) {
        // Throws IndexOutOfBoundsException if no player has been created yet.
        MediaPlayer last = players.get(players.size() - 1);
        assertTrue(last.isPlaying());
        if (file != null) {
            // The expected source is the book folder with the file appended; for example,
            // /audio/a1.wav is added to the path ARUtil returns for GUID.
            assertEquals(DataSource.toDataSource(ARUtil.getInstance().getBookAbsolutePath(GUID) + file),
                    shadowOf(last).getDataSource());
        }
    }

    static void assertDialog(Class<? extends Dialog> type) {
        // Only the latest dialog is checked, so a dialog of the right type that was opened earlier
        // and then covered fails.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(d) && d.isShowing());
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Checks the loading phase, leaving during load, and the refusal of a book whose config file
     * is gone.
     */
    @Test
    public void opensWithLoadingThenTheCameraViewOnceTheEngineIsReady() throws Exception {
        MXRARActivity ar = open();
        assertDialog(Dialog.class);
        // The root stays invisible while the loading dialog is up.
        assertEquals(View.INVISIBLE, ar.getRootView().getVisibility());
        assertTrue(ar.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OnLineReadFragment);
        // Once the engine reports it is ready, the dialog hides, the root shows, and the first
        // message asks the engine to load this GUID's markers.
        engine(ar, "MsgRemoveGameLoadingView");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ar.getRootView().getVisibility());
        assertEquals("[Game, LoadBookMarker, " + GUID + "]", java.util.Arrays.toString(UnityPlayer.sentMessages.get(0)));

        // Left while the book loads (its loading thread waits for the parser): the book opens on return.
        ActivityController<MXRARActivity> screen;
        // Inside this lock, pause and stop are certain to run before loading can finish.
        synchronized (XMLParse.class) {
            screen = Robolectric.buildActivity(MXRARActivity.class, new Intent().putExtra("guid", GUID)).setup();
            screens.add(screen);
            screen.pause().stop();
        }
        // The loading thread is found by its class's simple name among all live threads and
        // joined, so its work is done before the screen returns.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("LoadingDataThread")) {
                thread.join();
            }
        }
        // Runs, with no delay, what loading posted to the main looper while the screen was
        // stopped.
        Host.idleFor(0);
        // restart, start and resume are the steps of coming back to a stopped screen.
        final MXRARActivity back = screen.restart().start().resume().get();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return back.getSupportFragmentManager().findFragmentById(R.id.content) != null;
            }
        });

        // Deleting the book's config file makes the next open fail: the download-error dialog
        // shows and the screen is finishing 6 s later.
        new File(ARUtil.getInstance().getBookAbsolutePath(GUID) + "/others/config.xml").delete();
        ar = open();
        assertTrue(Host.latestDialogTexts().contains(ar.getString(R.string.download_error)));
        Host.idleFor(6000);
        assertTrue(ar.isFinishing());
    }

    /**
     * The engine's calls choose the page and each button kind.
     */
    @Test
    public void engineTracksAPageAndItsButtonTapsPlayTheSoundOrOpenTheDialog() throws Exception {
        MXRARActivity ar = open();
        engine(ar, "MsgRemoveGameLoadingView");
        // Tracking index 1 plays an app sound and labels the page 2, so the label is one-based.
        engine(ar, "MsgSetCurMarkerIndex", 1);
        assertPlaying(null);
        assertEquals("2", text(ar.findViewById(R.id.ll_content), R.id.tx_page3));
        // In these calls the first argument picks the media kind, as the assertions show: 1 plays
        // audio, 4 opens an image, 0 a video and 3 a website. Both floats are 0.
        engine(ar, "MsgBtnClick", 1, "s1", "/audio/a1.wav", 0f, 0f);
        assertPlaying("/audio/a1.wav");
        engine(ar, "MsgBtnClick", 4, "s2", "/image/i1.jpg", 0f, 0f);
        assertDialog(ImageViewDialog.class);
        engine(ar, "MsgBtnClick", 0, "s3", "/video/v1.mp4", 0f, 0f);
        assertDialog(VideoViewDialog.class);
        Host.clickInDialog(R.id.iv_start_pause);
        engine(ar, "MsgBtnClick", 3, "s4", "books.example/MultimediaBook/MultimediaBook.html", 0f, 0f);
        assertDialog(WebsiteViewDialog.class);
    }

    /** Switches to offline reading; the page with its preset buttons. */
    static View offline(MXRARActivity ar) throws Exception {
        engine(ar, "MsgRemoveGameLoadingView");
        // After the switch, 1100 ms of looper time passes before the page is read; the dialed-page
        // test waits the same after its jump.
        Host.click(ar, R.id.iv_offline_read);
        Host.idleFor(1100);
        // The parent of the preset-button layer is the page view, which holds the image, the page
        // label and both button layers.
        return (View) ar.findViewById(R.id.fl_default_parent).getParent();
    }

    static void fling(MXRARActivity ar, float dx) {
        // A 40 ms drag of dx pixels along y 300 in three events. For example, -300 ends at x 0 and
        // turns to the next page in the test below, while +300 turns back.
        long t = SystemClock.uptimeMillis();
        ar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        ar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        ar.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
        // A second of looper time lets the page turn finish before anything is checked.
        Host.idleFor(1000);
    }

    @Test
    public void offlinePagesTurnAndTheirPresetButtonsPlayAudioImageVideoWebsite() throws Exception {
        MXRARActivity ar = open();
        View page = offline(ar);
        ViewGroup buttons = (ViewGroup) page.findViewById(R.id.fl_default_parent);
        assertNotNull(((ImageView) page.findViewById(R.id.iv_content)).getDrawable());
        // Page 1 has two preset buttons, audio then image; after the turn, page 2's pair is video
        // then website.
        assertEquals(2, buttons.getChildCount());
        Host.click(buttons.getChildAt(0));
        assertPlaying("/audio/a1.wav");
        Host.click(buttons.getChildAt(1));
        assertDialog(ImageViewDialog.class);
        fling(ar, -300);
        assertEquals("2", text(page, R.id.tx_page3));
        Host.click(buttons.getChildAt(0));
        assertDialog(VideoViewDialog.class);
        Host.click(buttons.getChildAt(1));
        assertDialog(WebsiteViewDialog.class);
        fling(ar, 300);
        assertEquals("1", text(page, R.id.tx_page3));
    }

    @Test
    public void jumpsToADialedPageRefusesOneThatDoesNotExistAndShowsThePageIndex() throws Exception {
        MXRARActivity ar = open();
        engine(ar, "MsgRemoveGameLoadingView");
        Host.click(ar.findViewById(R.id.ll_content).getRootView().findViewById(R.id.iv_show_page));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The index popup holds one cell per page of the book, which is two for the sample.
        assertEquals(2, ((GridView) popup.getContentView().findViewById(R.id.gv_content)).getAdapter().getCount());
        engine(ar, "MsgShowOfflinePickerView");
        Host.click(ar, R.id.iv_go); // nothing dialed yet: page 0
        assertTrue(Host.latestDialogTexts().contains(ar.getString(R.string.not_find_page)));
        Host.click(((ViewGroup) ar.findViewById(R.id.np_page2)).getChildAt(0)); // "+" of the 0-99 picker
        assertEquals("2", text(ar.getWindow().getDecorView(), R.id.tv_num));
        Host.click(ar, R.id.iv_go);
        Host.idleFor(1100);
        // After the jump, the offline page is labelled 2.
        assertEquals("2", text((View) ar.findViewById(R.id.fl_default_parent).getParent(), R.id.tx_page3));
    }

    @Test
    public void testBankTabAndReadThroughOfTheTrackedPage() throws Exception {
        MXRARActivity ar = open();
        engine(ar, "MsgRemoveGameLoadingView");
        // Page index 0 is tracked, so read-through opens that page's lesson, titled c1, and plays
        // a1.wav.
        engine(ar, "MsgSetCurMarkerIndex", 0);
        Host.click(ar, R.id.iv_tts);
        ReadThroughActivity read = Host.startNext(ReadThroughActivity.class);
        assertEquals("c1", text(read.getWindow().getDecorView(), R.id.tv_className));
        Host.click(read, R.id.iv_play_pause);
        assertPlaying("/audio/a1.wav");

        // The test-bank tab swaps in TestBankFragment, hides sd_page, and sends the engine a
        // message whose second element names the switch from online to offline.
        Host.click(ar, R.id.iv_test_bank);
        Host.idleFor(100);
        assertTrue(ar.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TestBankFragment);
        assertTrue(Host.visibleTexts(ar.getWindow().getDecorView()).contains(ar.getString(R.string.test_bank_message)));
        assertEquals(View.GONE, ar.findViewById(R.id.sd_page).getVisibility());
        assertEquals("WhenSwitchOnLineToOffline", UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[1]);
    }

    /** A device's camera and recorder: a picture is a real JPEG, a recording leaves its file. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The camera this shadow belongs to, passed to the JPEG callback as a device would pass
         * it.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 4 by 3 bitmap compressed at quality 90 gives real JPEG bytes, so code that decodes
            // the picture gets an image.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is called; shutter and raw are not.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The base stop runs first; then an empty file is made at the output path, so the
            // saved recording exists on disk.
            super.stop();
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the capture screen the page asked for as the system does: the screen, then its camera surface. */
    static Activity startCapture(MXRARActivity ar, Class<? extends Activity> type) {
        // The page starts capture for a result; the test takes that request and checks its target
        // class.
        Intent request = shadowOf(ar).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity capture = Host.start(type, request);
        surfaceAppears(capture);
        return capture;
    }

    static View surfaceAppears(Activity capture) {
        // The camera view's first child is taken as the surface. Every callback gets
        // surfaceCreated, then a 480 by 640 change, as on a device once the surface exists.
        View surface = ((ViewGroup) capture.findViewById(R.id.fl_camera_view)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.TRANSLUCENT, 480, 640);
        return surface;
    }

    /** The preview fills the screen on one side, on a dense screen too, so the picture is framed as shown. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void captureScreensFitTheirPreviewToTheScreen() {
        // Each capture screen is started with a path extra, and its preview must match the
        // screen's width or height exactly; the failure message gives width x height.
        for (Class<?> type : new Class<?>[] { ImageCaptureActivity.class, VideoCaptureActivity.class }) {
            Activity capture = Host.start(type.asSubclass(Activity.class), new Intent().putExtra("path", "/sdcard/"));
            ViewGroup.LayoutParams preview = surfaceAppears(capture).getLayoutParams();
            DisplayMetrics screen = capture.getResources().getDisplayMetrics();
            assertTrue(preview.width + "x" + preview.height, preview.width == screen.widthPixels || preview.height == screen.heightPixels);
        }
    }

    /** The capture screen has finished: its result goes back to the page that asked for it. */
    static void returnResult(MXRARActivity ar, Activity capture) {
        // A result is handed back only once the capture screen has finished.
        assertTrue(capture.isFinishing());
        Host.returnResult(ar, capture);
    }

    static int savedButtons() throws Exception {
        // Own buttons are saved in customBtn/1.json inside the book folder; the count is the
        // length of its btns array.
        String json = ARUtil.getInstance().getBookAbsolutePath(GUID) + "/customBtn/1.json";
        return new JSONObject(FileOperator.getStringFromFilePath(json)).getJSONArray("btns").length();
    }

    @Test
    @Config(shadows = { DeviceCamera.class, DeviceRecorder.class })
    public void ownButtonsAreSavedShownAgainAfterReopeningPlayAndCanBeDeleted() throws Exception {
        MXRARActivity ar = open();
        View page = offline(ar);
        // Opens the add menu, then the link dialog, whose confirm adds the first own button with
        // this address.
        Host.click(page.findViewById(R.id.iv_add_open_close));
        Host.click(page.findViewById(R.id.iv_add_link));
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.et_add_website)).setText("books.example/MultimediaBook/MultimediaBook.html");
        Host.click(link.findViewById(R.id.btn_confirm));
        Host.click(page.findViewById(R.id.iv_add_picture));
        Host.click(ar, R.id.btn_image_local);
        // The picker request is answered with RESULT_OK and a file Uri of the book's own image, as
        // a gallery would answer.
        File picked = new File(ARUtil.getInstance().getBookAbsolutePath(GUID) + "/image/i1.jpg");
        shadowOf(ar).receiveResult(shadowOf(ar).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Host.click(page.findViewById(R.id.iv_add_picture));
        // The second picture comes from the camera screen, whose shadow returns real JPEG bytes.
        Host.click(ar, R.id.btn_image_actual);
        Activity camera = startCapture(ar, ImageCaptureActivity.class);
        Host.click(camera, R.id.iv_camera_take);
        Host.click(camera, R.id.btn_camera_complete);
        returnResult(ar, camera);
        Host.click(page.findViewById(R.id.iv_add_video));
        // The video comes from the record screen, which needs a camera and a profile to record.
        Host.click(ar, R.id.btn_video_actual);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera with a low-quality profile
        ShadowCamcorderProfile.addProfile(0, 0, ShadowCamcorderProfile.createProfile(30, 0, 2, 3, 64000, 15, 176, 144, 3, 12200, 8000, 1));
        camera = startCapture(ar, VideoCaptureActivity.class);
        Host.click(camera, R.id.iv_camera_shoot);
        Host.idleFor(30000); // recording stops at its 30 s limit
        Thread.sleep(3000); // the screen takes no tap within 3 s of the last
        Host.click(camera, R.id.btn_camera_complete);
        returnResult(ar, camera);
        Host.click(page.findViewById(R.id.iv_add_record));
        Dialog record = ShadowDialog.getLatestDialog();
        // The record dialog's button starts the recording and, on the second tap, stops and saves
        // it.
        Host.click(record.findViewById(R.id.btn_start_stop));
        Thread.sleep(1000); // the dialog takes no tap within 1 s of the last
        Host.click(record.findViewById(R.id.btn_start_stop));
        // Link, local image, camera picture, video and recording make five saved buttons.
        assertEquals(5, savedButtons());

        // Reopening the book reads the buttons back from the file, so all five show in the
        // own-button layer.
        ar = open();
        ViewGroup own = (ViewGroup) offline(ar).findViewById(R.id.fl_custom_parent);
        assertEquals(5, own.getChildCount());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < own.getChildCount(); i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            Host.click(own.getChildAt(i));
            Dialog now = ShadowDialog.getLatestDialog();
            // A tap counts as a dialog when the latest dialog changed, otherwise as audio if the
            // newest player plays, else as a dash; sorting then removes any dependence on button
            // order.
            shown.add(now != before ? now.getClass().getSimpleName() : players.get(players.size() - 1).isPlaying() ? "audio" : "-");
        }
        Collections.sort(shown);
        assertEquals("[ImageViewDialog, ImageViewDialog, VideoViewDialog, WebsiteViewDialog, audio]", shown.toString());

        // Toggles the add control before the drag.
        Host.click(((View) own.getParent()).findViewById(R.id.iv_add_open_close));
        View button = own.getChildAt(0); // dragged onto the bin at the bottom left
        long t = SystemClock.uptimeMillis();
        // Down, a move to x 0 and y 2000, 100 ms of looper time, then up at the same point removes
        // the first button from the layer and from the file.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 1000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        Host.idleFor(100);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
        assertEquals(4, own.getChildCount());
        assertEquals(4, savedButtons());
    }
}
