/*
 * Lets a student join one of a teacher's classes. The teacher ID and book GUID come from the
 * launching intent and the user ID from the local login record. A worker thread fetches the
 * teacher's classes, reorders them so classes not yet joined come first, and posts GET_CLASS to
 * mHandler, which binds the list through ChoseClassAdapter on the main thread. The confirm button
 * is usable only while the text field holds text; pressing it sends a follow request on another
 * thread, and the result comes back through mHandler the same way. On success, the static
 * sRefreshNumListener, if set, is told to refresh before the screen closes.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ChoseClassAdapter;
import com.syviria.iyike.model.ClassInfoForStudent;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class JoinClassActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives any one instance; it is set through setRefreshListener and called
     * only after a successful join.
     */
    public static IRefreshNumListener sRefreshNumListener;
    /**
     * Message codes read from msg.what in mHandler; each value is distinct.
     */
    private static final int GET_CLASS = 0x0;
    private final int JOIN_SUC = 0x0a;
    private final int JOIN_FAIL = 0x14;
    private final int NO_CLASS = 0x1e;
    private final int NO_NET = 0x28;
    private EditText mEditText;
    private String mTeacherID;
    private String mBookGuid;
    private String mUserID;
    private String classID;
    private ListView mClassList;
    /**
     * Raw server result, in server order; mArrayClassInfoForStudent below holds the reordered copy
     * that backs the adapter and that checkChoseClass indexes into.
     */
    private List<ClassInfoForStudent> mClassInfoForStudentsList;
    private List<ClassInfoForStudent> mArrayClassInfoForStudent;
    /**
     * mCurrentDialog holds the result toasts, and mDialog holds the loading dialog, which every
     * handler message dismisses.
     */
    private Dialog mCurrentDialog = null;
    private Dialog mDialog = null;
    private Button mConfirmButton = null;
    /**
     * Set true in initView and cleared in onDestroy; the worker threads read it before posting
     * class lists and join results.
     */
    private boolean mIsActivityRunning = false;
    private LinearLayout mLinearLayoutEt;
    private LinearLayout mLinearLayoutTv;
    private ChoseClassAdapter mChoseClassAdapter;
    private boolean hasJoinedClass = false;
    public static void setRefreshListener(IRefreshNumListener refreshNumListener) {
        sRefreshNumListener = refreshNumListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class_layout);
        initView();
    }

    private void getExtras() {
        Intent intent = getIntent();
        mTeacherID = intent.getStringExtra("teacherID");
        mBookGuid = intent.getStringExtra("bookGuid");
    }

    /**
     * Order matters: getExtras must fill mTeacherID and mBookGuid, and the list must exist, before
     * getClassInfoForStudents starts the thread that reads and fills them.
     */
    private void initView() {
        mIsActivityRunning = true;
        mConfirmButton = (Button) findViewById(R.id.btn_finish_join);
        // Starts disabled at 0.4 alpha because the field is empty; the watcher below changes it.
        mConfirmButton.setEnabled(false);
        mConfirmButton.setAlpha(0.4f);
        mConfirmButton.setOnClickListener(this);

        View CancelBtn = findViewById(R.id.btn_editpassword_back);
        CancelBtn.setOnClickListener(this);

        mClassList = (ListView) findViewById(R.id.lv_content_class_list);
        getExtras();

        mUserID = MXRDBManager.getInstance(this).getLoginUserID();
        mArrayClassInfoForStudent = new ArrayList<ClassInfoForStudent>();
        getClassInfoForStudents();

        mEditText = (EditText) findViewById(R.id.et_sectet_sign);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the button at 0.4 alpha; any text enables it at 0.8.
                if (TextUtils.isEmpty(s.toString())) {
                    mConfirmButton.setAlpha(0.4f);
                    mConfirmButton.setEnabled(false);
                } else {
                    mConfirmButton.setEnabled(true);
                    mConfirmButton.setAlpha(0.8f);
                }

            }
        });

       mLinearLayoutEt = (LinearLayout)findViewById(R.id.ll_secret_sign);
       mLinearLayoutTv = (LinearLayout)findViewById(R.id.ll_invitesign);
       // INVISIBLE keeps the layout space, so showing the rows later with displayInvitation does
       // not shift the list.
       dismissInvitation();
    }

    /**
     * Asks the adapter which row is checked, so a checked row scrolled off screen still counts.
     * Its position i is used as an index into mArrayClassInfoForStudent, so the adapter order must
     * match that list.
     */
    private void checkChoseClass() {
        // If several rows are checked, the last one wins. If none is checked, classID keeps its
        // previous value, which is null on the first press.
        if (mClassList != null) {
            int j = mClassList.getCount();

            for (int i = 0; i < j; i++) {
                if (mChoseClassAdapter.isChecked(i)) {
                    classID = mArrayClassInfoForStudent.get(i).getClassID();
                }
            }
        }
        // The request is started only when checkNetwork returns non-null.
        if (ConnectServer.getInstance().checkNetwork(this) != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The typed text goes to the server together with the class ID; a true return
                    // means the join was accepted.
                    boolean flag = ConnectServer.getInstance().followClass(mUserID, classID,
                            mEditText.getText().toString());
                    if (flag) {
                        if (mIsActivityRunning == true)
                            mHandler.sendEmptyMessage(JOIN_SUC);
                    } else {
                        if (mIsActivityRunning == true)
                            mHandler.sendEmptyMessage(JOIN_FAIL);
                    }
                }
            }).start();
        }

    }

    private void getClassInfoForStudents() {
        // Shown before the thread starts; handleMessage dismisses it on whatever message arrives.
        showToastDialogNoSleep(getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ConnectServer.getInstance().checkNetwork(JoinClassActivity.this) != null) {
                    mClassInfoForStudentsList = ConnectServer.getInstance().GetClassesByTchID(mUserID,
                            mTeacherID, mBookGuid);
                    if (mIsActivityRunning == true) {
                        // A null or empty result becomes NO_CLASS, so the adapter is never built
                        // over an empty list.
                        if (mClassInfoForStudentsList == null || mClassInfoForStudentsList.size() == 0) {
                            mHandler.sendEmptyMessage(NO_CLASS);
                        } else {
                            // classes not yet joined first, joined ones after
                            for(int i = 0;i < mClassInfoForStudentsList.size();i++){
                                // Two passes keep the server order within each group. For example,
                                // [A joined, B, C joined] becomes [B, A, C].
                                if(!mClassInfoForStudentsList.get(i).getIsJoin().equals("1")){
                                    mArrayClassInfoForStudent.add(mClassInfoForStudentsList.get(i));
                                }
                            }
                            for(int i = 0; i < mClassInfoForStudentsList.size(); i++){
                                if(mClassInfoForStudentsList.get(i).getIsJoin().equals("1")){
                                    mArrayClassInfoForStudent.add(mClassInfoForStudentsList.get(i));
                                }
                            }
                            mHandler.sendEmptyMessage(GET_CLASS);
                        }
                    }
                } else {
                    // NO_NET matches no case in handleMessage, so its only effect there is
                    // dismissing the loading dialog.
                    mHandler.sendEmptyMessage(NO_NET);
                }
            }
        }).start();
    }
    public void hasJoinedClass(){
        for(int i = 0;i < mClassInfoForStudentsList.size();i++){
            mClassInfoForStudentsList.get(i).getIsJoin().equals("1");
        }
    }
    public void displayInvitation(){
        mLinearLayoutEt.setVisibility(View.VISIBLE);
        mLinearLayoutTv.setVisibility(View.VISIBLE);
    }
    public void dismissInvitation(){
        mLinearLayoutEt.setVisibility(View.INVISIBLE);
        mLinearLayoutTv.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Callback for whatever registered through setRefreshListener; changeClassNum is its only
     * method.
     */
    public interface IRefreshNumListener {
        void changeClassNum();
    }

    /**
     * The handler binds to the main thread's looper because the field is initialised while the
     * activity is built, so worker results touch views only here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including ones that fall to the default branch.
            dismissNoSleepDialog();
            switch (msg.what) {
                case GET_CLASS:
                     
                    // The adapter exists only after GET_CLASS; its row order is
                    // mArrayClassInfoForStudent's order.
                    mChoseClassAdapter = new ChoseClassAdapter(JoinClassActivity.this,
                            mArrayClassInfoForStudent);
                    mClassList.setAdapter(mChoseClassAdapter);
                    break;
                case JOIN_SUC:
                    // The listener is notified before finish so the caller can update its count.
                    dismissDialog();
                    showToastDialog("加入班级成功");
                    if (sRefreshNumListener != null)
                        sRefreshNumListener.changeClassNum();
                    finish();
                    break;
                case JOIN_FAIL:
                    dismissDialog();     
                    showToastDialog("加入班级失败");
                    break;
                case NO_CLASS:
                    dismissDialog();
                    // Checks the network again: if online, it shows the no-class message and
                    // closes after 1000 ms; if offline, it shows a network error and the screen
                    // stays open.
                    if (ConnectServer.getInstance().checkNetwork(JoinClassActivity.this) != null) {
                        showToastDialog("该老师暂未创建班级");
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        showToastDialog("网络异常");
                    }
                    break;
                default:
                    break;
            }

        };
    };

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.btn_editpassword_back:
                    finish();
                    break;
                case R.id.btn_finish_join:
                    checkChoseClass();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any current toast; an empty message is ignored.
     */
    private void showToastDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    private void dismissNoSleepDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Keeps at most one loading dialog, dismissing the previous one first.
     */
    private void showToastDialogNoSleep(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissNoSleepDialog();
            mDialog = MethodUtil.getInstance().showToastNoSleep(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared first so worker threads stop posting, then both dialogs are
        // dismissed while the window still exists.
        mIsActivityRunning = false;
        dismissDialog();
        dismissNoSleepDialog();
        super.onDestroy();
    }
}
