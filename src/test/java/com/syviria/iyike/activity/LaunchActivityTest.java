/*
 * Opens the app through a VIEW intent whose URI carries a book GUID, as a user who is already
 * logged in. It then follows the app past LoginActivity to the main screen and waits until the
 * local database holds that book fully downloaded.
 */
package com.syviria.iyike.activity;

import android.content.Intent;
import android.net.Uri;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A book link opens the app, which puts the book on the shelf and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void aBookLinkPutsTheBookOnTheShelfAndDownloadsIt() {
        Host.startServer();
        final MXRDBManager db = MXRDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Logs in against the stub server and stores the user as logged in, so LoginActivity goes
        // straight on to the main screen.
        User user = ConnectServer.getInstance().uploadUserLoginInfo(new String[] {"13800000001", "123456"});
        user.setLogin(true);
        db.saveUser(user);
        final LaunchActivity launch = Host.start(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://link.example/book?GUID=" + CaptureActivityTest.AR_CN)));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Idling 100 ms per poll lets the launch screen's delayed steps run while waiting.
                Host.idleFor(100);
                return launch.isFinishing();
            }
        });
        Host.startNext(LoginActivity.class);  // the user is logged in: it goes on to the main screen
        MainManageActivity main = Host.startNext(MainManageActivity.class);
        Host.click(main, R.id.iv_bookshelf);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Book book = db.getBook(CaptureActivityTest.AR_CN);
                // The book must be both saved and at 100 percent; a row saved before its download
                // ends does not pass.
                return book != null && book.getDownloadPercent() >= 100;
            }
        });
    }
}
