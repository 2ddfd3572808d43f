/*
 * Runs the student's MenuActivity hub with a freshly registered student, placed in a new class of
 * the teacher's together with student 1. The helpers build on each other: student sets up the
 * server and the login, classButton starts the hub and presses the class button, and openClass
 * follows that to MyClassContentActivity. The tests check the hub's push-message counts, and that
 * after leaving the class the same button leads to JoinClassActivity.
 */
package com.syviria.iyike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** The student's menu hub, as a student of the school who is in a class. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The server's class object for the current student. It is the live table entry, so membership
     * changes made by the app show up in it.
     */
    private JSONObject k;
    private MenuActivity menu;

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** A new student of the school, in a class of the teacher's with student 1, logs in. */
    private void student(String account) throws Exception {
        int student = TeacherClassTest.register(account, "1", "刘小刚");
        // The class name holds the new student's ID, so each registered student gets a class of
        // its own name; its members are the new student and student 1.
        k = MyClassActivityTest.serverClass("学生" + student + "班", student, 1);
        Host.logIn(account);
    }

    /** Starts the hub and presses its class button once the school's classes are in. */
    private void classButton() {
        menu = Host.start(MenuActivity.class, new Intent());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The button is pressed only once the hub has its class list; the second test
                // shows the button's target changes with membership.
                return menu.teacherClasses != null;
            }
        });
        Host.click(menu, R.id.btn_class_manage);
    }

    private MyClassContentActivity openClass(String account) throws Exception {
        student(account);
        classButton();
        final MyClassContentActivity content = Host.startNext(MyClassContentActivity.class);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return content.adapter != null;
            }
        });
        return content;
    }

    @Test
    public void hubShowsItsCountsAndOpensTheClassPage() throws Exception {
        MyClassContentActivity content = openClass("13800000008");
        List<String> texts = Host.visibleTexts(content.getWindow().getDecorView());
        assertEquals(k.getString("className"), texts.get(1));
        // Two students: the new one and student 1.
        assertTrue(texts.toString(), texts.contains("2名学生"));

        // Three pushes. The expected text below counts two of them on the course interaction
        // button and one on the online exam button.
        for (String push : new String[] {"新课程", "新课程", "kctk"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_MESSAGE, push));
        }
        Host.idleFor(100);
        String counts = "[课程互动, 2, 在线考试, 1, 认证考试, 师生圈, 我的班级, 个人信息]";
        assertEquals(counts, Host.visibleTexts(menu.getWindow().getDecorView()).toString());

        // the exam screen, once shown, leaves no exam message unseen
        Host.click(menu, R.id.btn_online_exam);
        MockExamActivity exam = Host.startNext(MockExamActivity.class);
        Host.click(exam, R.id.iv_back);
        Host.returnResult(menu, exam);
        // Returning from the exam screen drops the exam count; a freshly started hub then shows no
        // course count either.
        counts = counts.replace(" 1,", "");
        assertEquals(counts, Host.visibleTexts(menu.getWindow().getDecorView()).toString());
        menu = Host.start(MenuActivity.class, new Intent());
        assertEquals(counts.replace(" 2,", ""), Host.visibleTexts(menu.getWindow().getDecorView()).toString());
    }

    @Test
    public void studentLeavesTheClass() throws Exception {
        MyClassContentActivity content = openClass("13800000007");
        // Offline, the exit fails; after 1.5 s no dialog may still be showing.
        Host.online(false);
        Host.click(content, R.id.btn_exit);
        Host.click(content, R.id.exit_class);
        Host.idleFor(1500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        Host.online(true);
        Host.click(content, R.id.btn_exit);
        Host.click(content, R.id.exit_class);
        TeacherClassTest.awaitFinish(content);
        // The server's class keeps only student 1.
        assertEquals(1, k.getJSONArray("members").length());
        classButton();
        // Out of every class, the class button now leads to the join screen.
        Host.startNext(JoinClassActivity.class);
    }
}
