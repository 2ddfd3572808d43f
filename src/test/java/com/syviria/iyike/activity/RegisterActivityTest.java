/*
 * Drives registration and password reset end to end under Robolectric, against the stub server
 * that Host.startServer starts before each test. fillForm goes from the login screen to the
 * SMS-code step. finish types a code and, when it is the real one, the new password, then returns
 * the first text of the latest dialog. Results are checked both in the app's local database
 * (MXRDBManager) and in the stub server's "users" table. The @After method puts a stored password
 * back so later tests see the seeded value.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.MXRDBManager;

import cn.smssdk.SMSSDK;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the stub server's seeded data; the refusal test relies on
        // 13800000001 being a registered phone there.
        Host.startServer();
    }

    @After
    public void restorePassword() throws Exception {
        // Index 2 is the third row of the stub "users" table; its "psw" is set back to 123456
        // after every test, since a test may have changed it.
        ReplacementServer.table("users").getJSONObject(2).put("psw", "123456");
    }

    /** From the login screen: fills step 1, picks 浙江省/杭州市/滨江区/滨江小学, gets to the SMS code step. */
    private RegisterActivity fillForm(boolean teacher, String phone) {
        // Host.startNext picks up the activity that the register link's click started, so it must
        // come straight after the click.
        Host.click(Host.start(LoginActivity.class, new Intent()), R.id.tv_login_register_account);
        RegisterActivity reg = Host.startNext(RegisterActivity.class);
        // The teacher tab makes the form need a nickname and a teacher number; a student fills the
        // major field instead.
        if (teacher) {
            Host.click(reg, R.id.tv_register_teacher);
            Host.type(reg, R.id.et_register_nickname, "teacher_wu");
            Host.type(reg, R.id.et_register_teacher_number, "20150000000000009");
        } else {
            Host.type(reg, R.id.et_register_major, "数学");
        }
        Host.type(reg, R.id.et_register_realname, "吴同学");
        Host.type(reg, R.id.et_register_phone_number, phone);
        Host.type(reg, R.id.et_register_college_name, "五年级");
        Host.click(reg, R.id.ll4_register_chooseschool);
        // The lists must be picked in order (province, city, area, school), because each pick
        // fills the next list; with the stub data, indexes 1, 0, 0, 0 give the school named above.
        Host.pick(reg, R.id.lv_myprovince, 1);
        Host.pick(reg, R.id.lv_city, 0);
        Host.pick(reg, R.id.lv_area, 0);
        Host.pick(reg, R.id.lv_school, 0);
        Host.click(reg, R.id.btn_register);
        // Idling lets the SMS request run, so a code exists for SMSSDK.getLastCode before finish
        // types it.
        Host.idleFor(10);
        return reg;
    }

    /** Types the code and, when it passes, the password on the last step; returns the last message shown. */
    private String finish(final RegisterActivity reg, String phone, String code) {
        // A null code means "type the real one", which passes the check and goes on to the
        // password step; any other code is typed as given and the password step is skipped.
        Host.type(reg, R.id.et_fill_checkcode, code == null ? SMSSDK.getLastCode(phone) : code);
        Host.click(reg, R.id.btn_register_checkcode);
        Host.idleFor(10);
        if (code == null) {
            Host.type(reg, R.id.et_reset_password, "abcdef");
            Host.type(reg, R.id.et_reset_confirmpassword, "abcdef");
            Host.click(reg, R.id.btn_reset_password);
            // Waiting until the registering text is gone ensures the message returned below is the
            // server's answer, not the progress text.
            Host.waitUntil(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return !Host.latestDialogTexts().contains(reg.getString(R.string.registering_message));
                }
            });
        }
        return Host.latestDialogTexts().get(0);
    }

    @Test
    public void registersAStudentAndATeacherThenShowsTheMainScreenAsThem() throws Exception {
        String[] phones = {"13900000011", "13900000012"};
        // With i = 0 a student registers and with i = 1 a teacher, so the expected login type i +
        // 1 is 1 for the student and 2 for the teacher.
        for (int i = 0; i < 2; i++) {
            RegisterActivity reg = fillForm(i == 1, phones[i]);
            finish(reg, phones[i], null);
            // A finished RegisterActivity marks a successful registration; the next started screen
            // must be MainManageActivity.
            assertTrue(reg.isFinishing());
            Host.startNext(MainManageActivity.class);
            MXRDBManager db = MXRDBManager.getInstance(reg);
            assertEquals(phones[i] + " " + (i + 1), db.getUserIfExist().getAccount() + " " + db.getLoginAccountType());
            JSONArray users = ReplacementServer.table("users");
            // The new user is the last row of the server table, and its school comes from the
            // picker steps in fillForm.
            assertEquals("滨江小学", users.getJSONObject(users.length() - 1).get("schoolName"));
            // Logging out lets the second pass start without a logged-in user.
            db.logout();
        }
    }

    @Test
    public void refusesAWrongSmsCodeAndAPhoneTheServerHas() {
        RegisterActivity reg = fillForm(false, "13800000001");
        // This picks a code other than the one sent: "0000", or "1111" when the sent code happens
        // to be "0000". The phone argument is "" because finish reads it only when the code is
        // null.
        assertEquals("验证码错误", finish(reg, "", "0000".equals(SMSSDK.getLastCode("13800000001")) ? "1111" : "0000"));
        // After a wrong code the password step's fields are not in the view tree.
        assertNull(reg.findViewById(R.id.et_reset_password));
        // The right code for a phone the server already has gets the server's refusal, and no user
        // is saved locally.
        assertEquals("该手机号已注册", finish(reg, "13800000001", null));
        assertFalse(reg.isFinishing());
        assertNull(MXRDBManager.getInstance(reg).getLoginUserID());
        // Offline, tapping reset password must not leave a dialog showing once 100 ms have passed.
        Host.online(false);
        Host.click(reg, R.id.btn_reset_password);
        Host.idleFor(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetsAForgottenPasswordBySmsThenLogsInWithIt() {
        // Forgot-password flow: phone, SMS code, new password 654321. Then a fresh login with that
        // password must succeed and open IntroActivity.
        Host.click(Host.start(LoginActivity.class, new Intent()), R.id.tv_login_forget_password);
        PasswordFindActivity find = Host.startNext(PasswordFindActivity.class);
        Host.type(find, R.id.et_passwordtofind_mail, "13800000003");
        Host.click(find, R.id.btn_passwordtofind_confirm);
        Host.idleFor(10);
        Host.type(find, R.id.et_fill_checkcode, SMSSDK.getLastCode("13800000003"));
        Host.click(find, R.id.btn_register_checkcode);
        Host.idleFor(10);
        Host.type(find, R.id.et_reset_password, "654321");
        Host.type(find, R.id.et_reset_confirmpassword, "654321");
        Host.click(find, R.id.btn_reset_password);
        Host.waitFinished(find);
        assertEquals("重置密码成功，请重新登录", Host.latestDialogTexts().get(0));
        LoginActivity login = Host.start(LoginActivity.class, new Intent());
        Host.type(login, R.id.et_login_phonenumber, "13800000003");
        Host.type(login, R.id.et_login_password, "654321");
        Host.click(login, R.id.btn_login);
        Host.waitFinished(login);
        Host.startNext(IntroActivity.class);
    }
}
