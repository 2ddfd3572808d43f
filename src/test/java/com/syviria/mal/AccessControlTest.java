/*
 * Checks that when the replacement server refuses the key, AccessControl still calls its
 * listener's complete() and removeWatermark() returns false. The listener is called later, so the
 * loop sleeps and idles the main looper up to 200 times at 50 ms, about 10 s, letting posted
 * callbacks run.
 */
package com.syviria.mal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {

    @Test
    public void licenceServerRefusesSoWatermarkStaysAndListenerCompletes() throws Exception {
        ReplacementServer.start();
        // A one-element array lets the anonymous listener set a flag that the test method can
        // read.
        final boolean[] completed = {false};
        AccessControl control = new AccessControl(RuntimeEnvironment.getApplication(), "app-key");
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
        assertTrue(completed[0]);
        assertFalse(AccessControl.removeWatermark());
    }
}
