/*
 * Exercises teacher class management as 13800000002. It goes from MenuActivity's class button
 * through TeacherClassAdded (joined classes) and TeacherClassAll (the school's classes) to the
 * detail, member, create and password screens. Classes are put straight into the stub server with
 * MyClassActivityTest.serverClass or otherClass. They are checked both on screen and in the JSON
 * objects the server holds. Helpers poll: awaitRow reads every visible text of every adapter row
 * and checks the text after a given one. Finished screens are handed back with Host.returnResult
 * so the parent reloads.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ConnectServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/** The teacher's class screens from the menu hub (MenuActivity opens TeacherClassAdded). */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassTest {
    /**
     * Set by open(); tests return child results to it and read its list.
     */
    private TeacherClassAdded added;

    @Before
    public void setUp() {
        Host.startServer();
        Host.logIn("13800000002");
    }

    /** Registers a user of the school (once); answers its id. */
    static int register(String account, String type, String name) throws Exception {
        // The array gives account, type and password 123456, with the name at index 4. Rows are
        // then scanned backward from the end, so the newest row with the account is used; an
        // absent account drives the index below zero and getJSONObject throws.
        ConnectServer.getInstance().uploadUserRegisterInfo(new String[] {account, type, "123456", "", name, "", "1101", "", ""});
        JSONArray users = ReplacementServer.table("users");
        int i = users.length() - 1;
        while (!account.equals(users.getJSONObject(i).getString("userAccount"))) {
            i--;
        }
        return users.getJSONObject(i).getInt("userID");
    }

    /** A class of another teacher of the school (password 1234). */
    private static JSONObject otherClass(String name, int... members) throws Exception {
        // The stored class's teacherID is replaced with the id of 赵老师, registered with type "2",
        // so the class belongs to another teacher.
        return MyClassActivityTest.serverClass(name, members).put("teacherID", register("13800000009", "2", "赵老师"));
    }

    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        // A null adapter gives an empty list. Each row adds all its visible texts, so a class name
        // is followed by its second line, for example "本人班" then "创建者：李老师 成员：3人".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(Host.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Waits until the list has the text followed by next ("": anything; null: until the text is gone). */
    static void awaitRow(final ListView list, final String text, final String next) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Idling on each poll lets background loads finish and the main looper update the
                // list.
                Host.idleFor(100);
                List<String> rows = rows(list);
                int i = rows.indexOf(text);
                // next == null waits for the text to vanish, "" waits for it to appear, and any
                // other value also needs the following text to equal it.
                return next == null ? i < 0 : i >= 0 && (next.isEmpty() || rows.get(i + 1).equals(next));
            }
        });
    }

    static void awaitFinish(final Activity activity) {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Host.idleFor(100);
                // The invite-code error also ends the wait, so a rejected password returns without
                // the screen finishing.
                return activity.isFinishing() || Host.latestDialogTexts().contains("邀请码错误");
            }
        });
    }

    private static void clickRow(ListView list, String text) {
        int i = 0;
        // Scans rows from the top for the first whose visible texts contain the text, then clicks
        // that position without a view.
        while (!Host.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
            i++;
        }
        list.performItemClick(null, i, i);
    }

    private static void confirm() {
        // The confirmation dialog raised by the last button press is confirmed through its
        // btn_confirm.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
    }

    private void open(String name) {
        Host.click(Host.start(MenuActivity.class, new Intent()), R.id.btn_class_manage);
        added = Host.startNext(TeacherClassAdded.class);
        // 初二（3）班 is the teacher's own seeded class; open waits for it before the detail button
        // opens TeacherClassAll.
        awaitRow(added.classListView, name, "");
    }

    private TeacherClassAll all(String name) {
        open("初二（3）班");
        Host.click(added, R.id.btn_detail);
        TeacherClassAll all = Host.startNext(TeacherClassAll.class);
        awaitRow(all.classListView, name, "");
        return all;
    }

    private <T extends Activity> T openClass(String name, Class<T> screen) {
        open(name);
        clickRow(added.classListView, name);
        return Host.startNext(screen);
    }

    /** Selects the member, presses the button, confirms and waits for the member's new state. */
    private static void act(Activity screen, ListView list, int button, String state) {
        // Every action targets member 王小明, and the wait checks the state text shown after that
        // name.
        clickRow(list, "王小明");
        Host.click(screen, button);
        confirm();
        awaitRow(list, "王小明", state);
    }

    private static int commentType(JSONObject k) throws Exception {
        // Reads the first member's commentType: 1 after muting, 0 after releasing.
        return k.getJSONArray("members").getJSONObject(0).getInt("commentType");
    }

    @Test
    public void joinedAndAllClassesOfTheSchool() throws Exception {
        otherClass("他人班", 1);
        MyClassActivityTest.serverClass("本人班", 1, 3);
        TeacherClassAll all = all("他人班");
        // The all-classes list marks the teacher's own class with 我创建的, while the other teacher's
        // class is not in the joined list.
        assertTrue(rows(all.classListView).contains("本人班（我创建的）"));
        Host.click(all, R.id.btn_back);
        Host.returnResult(added, all);
        awaitRow(added.classListView, "本人班", "创建者：李老师 成员：3人");
        assertFalse(rows(added.classListView).contains("他人班"));
    }

    @Test
    public void createAClass() throws Exception {
        TeacherClassAll all = all("初二（3）班（我创建的）");
        Host.click(all, R.id.btn_create_class);
        CreateClassActivity create = Host.startNext(CreateClassActivity.class);
        create.classNameEdit.setText("新建班");
        create.pwdEdit.setText("5555");
        Host.click(create, R.id.btn_create_class);
        awaitFinish(create);
        Host.returnResult(all, create);
        Host.returnResult(added, all);
        awaitRow(added.classListView, "新建班", "创建者：李老师 成员：1人");
        String k = ReplacementServer.table("classes").toString();
        // The table's text is the failure message, so a mismatch shows what was stored.
        assertTrue(k, k.contains("\"teacherID\":2,\"className\":\"新建班\",\"invitePsw\":\"5555\""));
    }

    private static void edit(final ClassManageDetailActivity detail, int row, final String value) {
        Host.click(detail, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.visibleTexts(detail.getWindow().getDecorView()).contains(value);
            }
        });
    }

    @Test
    public void detailRenamesTheClassAndSetsANewPassword() throws Exception {
        JSONObject k = MyClassActivityTest.serverClass("改名班", 1);
        ClassManageDetailActivity detail = openClass("改名班", ClassManageDetailActivity.class);
        edit(detail, R.id.ll_classname, "新名班");
        edit(detail, R.id.ll_pwd, "7777");
        // k is the server's stored object, so the renaming and new password show in its fields.
        assertEquals("新名班/7777", k.getString("className") + "/" + k.getString("invitePsw"));
        Host.click(detail, R.id.btn_cls_detail_back);
        Host.returnResult(added, detail);
        // The old name is gone right after returning, and the new name then appears once the list
        // reloads.
        assertEquals(-1, rows(added.classListView).indexOf("改名班"));
        awaitRow(added.classListView, "新名班", "创建者：李老师 成员：2人");
    }

    @Test
    public void membersOfAnOwnClassAreMutedReleasedAndRemoved() throws Exception {
        JSONObject k = MyClassActivityTest.serverClass("成员班", 1, 3);
        ClassManageDetailActivity detail = openClass("成员班", ClassManageDetailActivity.class);
        Host.click(detail, R.id.ll_member);
        MemberManageActivity members = Host.startNext(MemberManageActivity.class);
        // The member list is loaded once 李老师 shows the head-teacher label.
        awaitRow(members.memberListView, "李老师", "班主任");
        act(members, members.memberListView, R.id.btn_shutup, "禁止评论");
        assertEquals(1, commentType(k));
        act(members, members.memberListView, R.id.btn_release, "允许评论");
        assertEquals(0, commentType(k));
        // Deleting with a null state waits until 王小明 is gone, leaving one member; the detail
        // screen then shows a count of 2.
        act(members, members.memberListView, R.id.btn_delete, null);
        assertEquals(1, k.getJSONArray("members").length());
        Host.click(members, R.id.btn_cls_member_back);
        Host.returnResult(detail, members);
        assertEquals("2", detail.memberView.getText().toString());
    }

    private void endClass(String name, int button) {
        ClassManageDetailActivity detail = openClass(name, ClassManageDetailActivity.class);
        Host.click(detail, button);
        confirm();
        awaitFinish(detail);
        Host.returnResult(added, detail);
        assertFalse(rows(added.classListView).contains(name));
    }

    @Test
    public void graduateAndDismissAClass() throws Exception {
        JSONObject k = MyClassActivityTest.serverClass("毕业班", 1);
        MyClassActivityTest.serverClass("撤消班", 1);
        endClass("毕业班", R.id.btn_graduate);
        // Graduating sets the class's graduated flag, while dismissing removes the class from the
        // table.
        assertTrue(k.getBoolean("graduated"));
        endClass("撤消班", R.id.btn_dismiss);
        assertFalse(ReplacementServer.table("classes").toString().contains("撤消班"));
    }

    @Test
    public void joinAnotherTeachersClassWithItsPasswordOnly() throws Exception {
        JSONObject k = otherClass("加入班", 1);
        TeacherClassAll all = all("加入班");
        clickRow(all.classListView, "加入班");
        JudgePwdActivity judge = Host.startNext(JudgePwdActivity.class);
        // The wrong 0000 first shows the invite-code error, leaves the screen open and keeps 1
        // member. 1234 then finishes the screen and adds the teacher, giving 2 members.
        for (String pwd : new String[] {"0000", "1234"}) {
            judge.pwdEdit.setText(pwd);
            Host.click(judge, R.id.btn_confirm_add);
            awaitFinish(judge);
            assertEquals(pwd.equals("1234"), judge.isFinishing());
            assertEquals(pwd.equals("1234") ? 2 : 1, k.getJSONArray("members").length());
        }
        Host.returnResult(all, judge);
        awaitRow(all.classListView, "加入班（我加入的）", "");
        Host.click(all, R.id.btn_back);
        Host.returnResult(added, all);
        awaitRow(added.classListView, "加入班", "创建者：赵老师 成员：3人");
    }

    @Test
    public void membersOfAJoinedClassAreMutedAndReleased() throws Exception {
        JSONObject k = otherClass("旁听班", 1, 2);
        TeacherClassAddedMemberManage members = openClass("旁听班", TeacherClassAddedMemberManage.class);
        awaitRow(members.memberListView, "赵老师", "班主任");
        act(members, members.memberListView, R.id.btn_shutup, "禁止评论");
        assertEquals(1, commentType(k));
        act(members, members.memberListView, R.id.btn_release, "允许评论");
        assertEquals(0, commentType(k));
    }

    @Test
    public void leaveAJoinedClass() throws Exception {
        JSONObject k = otherClass("退出班", 2);
        TeacherClassAddedMemberManage members = openClass("退出班", TeacherClassAddedMemberManage.class);
        Host.click(members, R.id.btn_detail);
        // The only member was id 2, the logged-in teacher (createAClass stores teacherID 2), so
        // leaving empties the member list.
        Host.click(members, R.id.exit_class);
        awaitFinish(members);
        assertEquals(0, k.getJSONArray("members").length());
        Host.returnResult(added, members);
        awaitRow(added.classListView, "初二（3）班", "");
        assertFalse(rows(added.classListView).contains("退出班"));
    }
}
