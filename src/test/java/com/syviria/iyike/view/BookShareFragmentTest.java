/*
 * Opens the share tab from the main screen, taps the share icon inside the tab's content, picks
 * the WeChat entry in the popup, then polls until the latest dialog shows the success text.
 */
package com.syviria.iyike.view;

import static org.robolectric.Shadows.shadowOf;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookShareFragmentTest {

    @Test
    public void sharingFromTheShareTabSaysItIsDone() {
        Host.startServer();
        final android.app.Activity main = Host.logInToMain("13800000001");
        Host.click(main, R.id.iv_share);
        // Idling lets the tab switch put the fragment in place before its view is searched.
        Host.idleFor(0);
        // R.id.iv_share appears both in the tab bar and inside the fragment; searching under
        // R.id.content reaches the fragment's one.
        Host.click(main.findViewById(R.id.content).findViewById(R.id.iv_share));
        Host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_share_wechat));
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.latestDialogTexts().contains(main.getString(R.string.shared_success));
            }
        });
    }
}
