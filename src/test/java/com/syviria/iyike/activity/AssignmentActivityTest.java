/*
 * A single Robolectric test walks the assignment screens as the teacher: the class list, a book's
 * chapters with hand-in counts, one section's student scores, and one student's score detail. It
 * borrows MyClassActivityTest's setUp, its class-creating helper and book constants, and its
 * static helpers that find a fragment by tag and wait for, click or list rows of a list inside it.
 * The activity is stored in MyClassActivityTest.act for those helpers. Each assertion compares
 * on-screen texts, in order, as one string.
 */
package com.syviria.iyike.activity;

import static com.syviria.iyike.activity.MyClassActivityTest.awaitRow;
import static com.syviria.iyike.activity.MyClassActivityTest.clickRow;
import static com.syviria.iyike.activity.MyClassActivityTest.rows;
import static com.syviria.iyike.activity.MyClassActivityTest.view;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syviria.iyike.Host;
import com.syviria.iyike.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Assignments, from AssignmentActivity (TeacherFragment starts it), logged in as the teacher. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentActivityTest {

    @Test
    public void aClassItsBooksChaptersWithHandInsSectionScoresAndAStudentsScores() throws Exception {
        // A fresh instance exists only to run its setUp before the static helpers are used.
        new MyClassActivityTest().setUp();
        // Creates the class on the stub server with two books attached, so the chapter screen has
        // a second book to switch to.
        MyClassActivityTest.serverClass("作业班", 1, 3).put("books",
                new JSONArray().put(MyClassActivityTest.AR_CN).put(MyClassActivityTest.EXAM));
        MyClassActivityTest.act = Host.start(AssignmentActivity.class, new Intent());
        awaitRow("FRAGMENT_TAG_ASSIGNMENT_MAIN", R.id.list_cls, "作业班", true);
        clickRow("FRAGMENT_TAG_ASSIGNMENT_MAIN", R.id.list_cls, "作业班", 0);

        final String chapters = "FRAGMENT_TAG_CHAPTER_SECTION";
        awaitRow(chapters, R.id.list_book, "语文 单元测试卷", true);
        final ExpandableListView tree = (ExpandableListView) view(chapters, R.id.elv_chapter_section);
        assertEquals("AR 语文 八年级上", ((TextView) view(chapters, R.id.txt_book_name)).getText().toString());
        // The first book shows by default. Choosing the second from the book list reloads the tree
        // asynchronously, hence the wait for two groups.
        Host.click(view(chapters, R.id.btn_choose_book));
        clickRow(chapters, R.id.list_book, "语文 单元测试卷", R.id.btn_book_name2);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        // Builds every group view and child view straight from the adapter, so collapsed groups
        // are included too. In this data the first chapter's 2 matches its sections' 1 + 1.
        List<String> texts = new ArrayList<String>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            texts.addAll(Host.visibleTexts(a.getGroupView(g, false, null, tree)));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                texts.addAll(Host.visibleTexts(a.getChildView(g, c, false, null, tree)));
            }
        }
        assertEquals("[第一章 现代文, 2, 第一节 记叙文, 1, 第二节 说明文, 1, 第二章 古诗文, 0, 第一节 唐诗, 0]", texts.toString());

        // The child must be in an expanded group for getFlatListPosition to find it. Clicking
        // chapter one, section one opens the student scores.
        tree.expandGroup(0);
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        String scores = "FRAGMENT_TAG_STU_GRADE_FRAGMENT";
        awaitRow(scores, R.id.lv_stu_grade, "王小明", true);
        // A student with no hand-in shows 0 and a zero timestamp formatted as 1970-01-01 08:00.
        assertEquals("[王小明, 90, 2015-03-12 19:30, 张小红, 0, 1970-01-01 08:00]", rows(scores, R.id.lv_stu_grade).toString());

        clickRow(scores, R.id.lv_stu_grade, "王小明", 0);
        String detail = "FRAGMENT_TAG_STU_SCORE_DETAIL_FRAGMENT";
        awaitRow(detail, R.id.lv_stu_score_detail, "90", true);
        // Section rows are labelled chapter/section with the title on its own line. The counts 2
        // and 3 match the two rows with scores and the three rows without.
        assertEquals("[第一章\n现代文, 0, 1970-01-01 08:00, 第一章/第一节\n记叙文, 90, 2015-03-12 19:30, 第一章/第二节\n说明文, 75, "
                + "2015-03-13 20:05, 第二章\n古诗文, 0, 1970-01-01 08:00, 第二章/第一节\n唐诗, 0, 1970-01-01 08:00]",
                rows(detail, R.id.lv_stu_score_detail).toString());
        assertEquals("王小明的作业详情 已交：2 未交：3", ((TextView) view(detail, R.id.txt_stu_assignment)).getText() + " "
                + ((TextView) view(detail, R.id.txt_hand_in_num)).getText() + " "
                + ((TextView) view(detail, R.id.txt_no_hand_in_num)).getText());
    }
}
