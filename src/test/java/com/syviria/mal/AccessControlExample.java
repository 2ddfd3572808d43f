package com.syviria.mal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.ReplacementServer;

/**
 * The mal library's example (README): an app creates AccessControl with its key and a listener and verifies the key
 * against the licence server (here the replacement server's PartnerValidation, which refuses every key), then prints
 * what it learns: the library's debug lines, the listener's call and removeWatermark(). Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessControlExample {

    @Test
    public void verify() throws Exception {
        ReplacementServer.start();
        ShadowLog.stream = System.out;
        final boolean[] completed = {false};
        AccessControl control = new AccessControl(RuntimeEnvironment.getApplication(), "example-app-key");
        control.setDebug(true);
        control.setOnAuthorityListner(new AccessControl.AuthorityListener() {
            @Override
            public void complete() {
                completed[0] = true;
            }
        });
        control.verify();
        for (int i = 0; i < 200 && !completed[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("listener complete() called: " + completed[0]);
        System.out.println("removeWatermark(): " + AccessControl.removeWatermark());
    }
}
