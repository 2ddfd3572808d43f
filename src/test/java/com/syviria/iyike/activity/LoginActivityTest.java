/*
 * Logs in through the LoginActivity form against the stub server. A right password finishes the
 * screen and leads through IntroActivity to the main screen's book grid. A wrong one keeps the
 * screen open with the server's message and starts nothing.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    private LoginActivity logIn(String phone, String password) {
        final LoginActivity login = Host.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        Host.click(login, R.id.btn_login);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // && binds tighter than ||. The wait ends once the screen finishes, or once a
                // dialog is shown that is not the logging-in progress message, meaning the reply's
                // message has replaced it.
                return login.isFinishing() || Host.latestDialogTexts().size() > 0
                        && !Host.latestDialogTexts().contains(login.getString(R.string.logining_message));
            }
        });
        return login;
    }

    @Test
    public void loginShowsIntroThenMainScreenWithTheServersBooks() {
        assertTrue(logIn("13800000001", "123456").isFinishing());
        IntroActivity intro = Host.startNext(IntroActivity.class);
        Host.click(intro, R.id.btn_continue);
        final MainManageActivity main = Host.startNext(MainManageActivity.class);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.grid_view);
                // The grid must hold the server's four books; the grid and its adapter can still
                // be null while the main screen loads.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = logIn("13800000001", "wrong-password");
        assertFalse(login.isFinishing());
        assertTrue(Host.latestDialogTexts().toString(), Host.latestDialogTexts().get(0).contains("密码"));
        // Null means no activity was started after the failed login.
        assertNull(Host.nextStarted());
    }
}
