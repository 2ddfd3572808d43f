/*
 * Presents a form for creating a class from a name, an invite code and a set of chosen books,
 * checks the input and passes it to ServerClassManager.createClass with this fragment as the
 * callback. Book choice happens in BookBelongFragment, shown on top of this one. The chosen list
 * comes back through onBookFinishChoosed, which keeps it in mBookList and shows the joined names.
 * On success, onCreateClsCompleted saves the class and its books through MXRDBManager and shows a
 * completion message. It then posts a delayed message to MXRHandler, whose onMXRHandler notifies
 * the listener, pops the back stack and clears the list.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.BookChoice;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.ICreateClassListener;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRDebug;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 创建班级Fragment
 */
public class ClassCreateFragment extends Fragment implements View.OnClickListener,
        ServerClassManager.ICreateClassServerListener, View.OnFocusChangeListener {

    /** TAG标识 */
    public static final String FRAGMENT_TAG_CLS_CREATE = "FRAGMENT_TAG_CLS_CREATE";

    /** 班级创建完成 */
    private final int HANDLE_CREATE_CLASS_COMPLEMENT = 1;

    /** 班级名称输入 */
    private EditText mEdtClsName = null;

    /** 班级邀请码输入 */
    private EditText mEdtInvitePsw = null;

    /** 班级所属教材 */
    private TextView mTxtBelongBook = null;

    /** 完成按钮 */
    private Button mBtnFinish = null;

    /** 删除班级名称按钮 */
    private Button mBtnDelSetName = null;

    /** 删除邀请码按钮 */
    private Button mBtnDelInvitePsw = null;

    /** 对话框 */
    private Dialog mDialog = null;

    /** 教材列表 */
    private ArrayList<BookChoice> mBookList = null;

    /** 班级创建监听接口 */
    private ICreateClassListener mICreateClassListener = null;

    /** Activity上下文 */
    private Activity mContext = null;

    /** 软键盘 */
    private InputMethodManager mImm = null;

    /** Handler */
    private MXRHandler mHandler = null;

    /**
     * 设置班级创建监听事件
     * 
     * @param createClsListener
     */
    public void setCreateClsListener(ICreateClassListener createClsListener) {
        // The listener is only called from onMXRHandler after a successful creation; if it is
        // null, nothing is notified.
        mICreateClassListener = createClsListener;
    }

    @Override
    public void onClick(View view) {
        // The five views registered in initView all route here, told apart by view id.
        if (view.getId() == R.id.btn_create_cls_back) {
            // Going back pops the back stack and drops whatever was typed.
            getFragmentManager().popBackStack();
        } else if (view.getId() == R.id.btn_create_cls_finish) {
            // All three texts must be non-empty; otherwise the not-nil tip is shown and no request
            // is sent.
            if (!TextUtils.isEmpty(mEdtInvitePsw.getText().toString())
                    && !TextUtils.isEmpty(mEdtClsName.getText().toString())
                    && !TextUtils.isEmpty(mTxtBelongBook.getText().toString())) {

                // Name and invite code need at least 2 characters each, so a name "A" gets
                // tip_word_limit even with a valid code; no upper bound is checked here.
                if (mEdtClsName.getText().length() >= 2 && mEdtInvitePsw.getText().length() >= 2) {
                    // Builds a comma-separated GUID list: books "g1", "g2", "g3" give "g1,g2,g3".
                    // Index 0 assigns rather than appends, so there is no leading comma.
                    String guids = "";
                    if (null != mBookList && mBookList.size() > 0) {
                        for (int i = 0; i < mBookList.size(); i++) {
                            if (0 != i) {
                                guids = guids + "," + mBookList.get(i).getGUID();
                            } else {
                                guids = mBookList.get(i).getGUID();
                            }
                        }
                    }
                    // guids stays empty when mBookList is null or empty, so the user is asked to
                    // choose books again even if the label still shows names.
                    if (!TextUtils.isEmpty(guids)) {
                        // Closes the keyboard and shows the loading dialog before the request; the
                        // result arrives through onCreateClsCompleted or onCreateClsFailed.
                        hideSoftKeyBoard();
                        showLoading(R.string.loading_creating);
                        String userID = MXRDBManager.getInstance(mContext).getLoginUserID();
                        MXRDebug.logD("userID:" + userID);
                        ServerClassManager.getInstance().createClass(userID, mEdtClsName.getText().toString(),
                                mEdtInvitePsw.getText().toString(), guids, this);
                    } else {
                        showTipDialog(R.string.tip_choose_book_again);
                    }

                } else {
                    showTipDialog(R.string.tip_word_limit);
                }

            } else {
                showTipDialog(R.string.tip_crreate_cls_not_nil);
            }
        } else if (view.getId() == R.id.rl_belong_book) {
            // The picker is added over R.id.content and this fragment is hidden, which calls
            // onHiddenChanged and closes the keyboard. The back-stack entry lets back return here,
            // and setChoosedList hands over the current selection, which may be null.
            Bundle bundle = new Bundle();
            BookBelongFragment bookBelongFragment = BookBelongFragment.getInstance(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            bookBelongFragment.setChoosedList(mBookList);
            ft.add(R.id.content, bookBelongFragment, BookBelongFragment.TAG);
            ft.addToBackStack(null);
            ft.hide(this);
            ft.commit();
        } else if (view.getId() == R.id.btn_del_set_name) {
            // Clearing the text also fires EdtClassNameWatcher, which hides the button as well.
            mEdtClsName.setText("");
            mBtnDelSetName.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_del_invite_psw) {
            mEdtInvitePsw.setText("");
            mBtnDelInvitePsw.setVisibility(View.GONE);
        }
    }

    /**
     * 静态Handler(避免内存泄露)
     */
    private static class MXRHandler extends Handler {
        /**
         * Through the soft reference the fragment can be reclaimed while a message is pending;
         * handleMessage then drops the message.
         */
        private SoftReference<ClassCreateFragment> mClsCreateFragRef = null;
        private ClassCreateFragment mClsCreateFrag = null;

        public MXRHandler(ClassCreateFragment clsCreateFrag) {
            mClsCreateFragRef = new SoftReference<ClassCreateFragment>(clsCreateFrag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The fragment is fetched again from the reference for every message.
            mClsCreateFrag = mClsCreateFragRef.get();
            if (null != mClsCreateFrag) {
                mClsCreateFrag.onMXRHandler(msg);
            }
        }

    }

    /**
     * 处理Handler消息
     * 
     * @param msg
     */
    private void onMXRHandler(Message msg) {
        // Only HANDLE_CREATE_CLASS_COMPLEMENT is handled; any other what value is ignored.
        switch (msg.what) {

        case HANDLE_CREATE_CLASS_COMPLEMENT:
            if (null != mICreateClassListener) {
                mICreateClassListener.onCreateClassCompleted();
            }
            // Closes the completion dialog shown by onCreateClsCompleted, then returns to the
            // previous screen.
            dismissDialog();
            getFragmentManager().popBackStack();

            // clear() empties the same list object passed to onBookFinishChoosed, so every holder
            // of that reference sees it empty.
            if (null != mBookList) {
                mBookList.clear();
                mBookList = null;
            }
            break;
        }
    }

    /**
     * 获取类对象实例
     * 
     * @param bundle
     * @return
     */
    public static ClassCreateFragment getInstance(Bundle bundle) {
        // The bundle is attached as the fragment's arguments.
        ClassCreateFragment fragment = new ClassCreateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new handler is made for each view. onDestroyView removes its messages and nulls it, so
        // a late success callback posts nothing.
        mHandler = new MXRHandler(this);
        View rootView = inflater.inflate(R.layout.fragment_class_create, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity is used for runOnUiThread, the input-method service and MXRDBManager.
        mContext = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard closes while the book picker covers this fragment and reopens on the name
        // field when it shows again.
        if (hidden) {
            hideSoftKeyBoard();
        } else {
            showSoftKeyBoard();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing pending messages stops onMXRHandler from popping the back stack after the view
        // is gone.
        hideSoftKeyBoard();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initView(View view) {
        RelativeLayout rlBelongBook = (RelativeLayout) view.findViewById(R.id.rl_belong_book);
        Button btnBack = (Button) view.findViewById(R.id.btn_create_cls_back);
        mBtnFinish = (Button) view.findViewById(R.id.btn_create_cls_finish);
        mBtnDelSetName = (Button) view.findViewById(R.id.btn_del_set_name);
        mBtnDelInvitePsw = (Button) view.findViewById(R.id.btn_del_invite_psw);
        mEdtClsName = (EditText) view.findViewById(R.id.edt_set_name);
        mEdtInvitePsw = (EditText) view.findViewById(R.id.edt_set_invite_psw);
        mTxtBelongBook = (TextView) view.findViewById(R.id.txt_show_choosed_book);
        rlBelongBook.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mBtnDelSetName.setOnClickListener(this);
        mBtnDelInvitePsw.setOnClickListener(this);
        mEdtClsName.setOnFocusChangeListener(this);
        mEdtInvitePsw.setOnFocusChangeListener(this);
        mEdtClsName.addTextChangedListener(new EdtClassNameWatcher());
        mEdtInvitePsw.addTextChangedListener(new EdtInvitePswWatcher());
        // The keyboard is requested as soon as the views exist, with focus on the class-name
        // field.
        showSoftKeyBoard();
    }

    /**
     * 显示提示对话框
     * 
     * @param resId
     */
    private void showTipDialog(final int resId) {
        // Posting to the UI thread lets this be called from the server callbacks as well as from
        // click handlers.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any earlier dialog is closed first, so mDialog tracks at most one open dialog.
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToast(mContext, getString(resId));
            }
        });
    }

    /**
     * 显示加载对话框
     * 
     * @param resId
     */
    private void showLoading(final int resId) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToastNoSleep(mContext, getString(resId));
            }
        });
    }

    /**
     * 关闭Dialog
     */
    private void dismissDialog() {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyBoard() {
        // Makes the name field focusable and puts the cursor at the end; text "Class1" puts it at
        // position 6.
        mEdtClsName.setFocusable(true);
        mEdtClsName.setFocusableInTouchMode(true);
        mEdtClsName.setSelection(mEdtClsName.getText().toString().length());
        if (!mEdtClsName.hasFocus()) {
            mEdtClsName.requestFocus();
        }
        // The input-method service is looked up once and cached in mImm, which hideSoftKeyBoard
        // shares.
        if (null == mImm) {
            mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mImm.showSoftInput(mEdtClsName, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        if (null == mImm) {
            mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Uses the name field's window token, so the keyboard closes whichever of the two fields
        // has focus.
        mImm.hideSoftInputFromWindow(mEdtClsName.getWindowToken(), 0);
    }

    /**
     * 获取完成选择的教材列表
     * 
     * @param bookList
     */
    public void onBookFinishChoosed(ArrayList<BookChoice> bookList) {
        // The list is stored even when null or empty, but the label only changes for a non-empty
        // list. Old names can stay visible, and the guids check in onClick catches that case.
        mBookList = bookList;
        if (null != bookList && bookList.size() > 0) {
            String txtBelongbook = "";
            // Names are joined with "、", so "A" and "B" show as "A、B".
            for (int i = 0; i < bookList.size(); i++) {
                if (0 != i) {
                    txtBelongbook = txtBelongbook + "、" + bookList.get(i).getBookName();
                } else {
                    txtBelongbook = bookList.get(i).getBookName();
                }
            }
            mTxtBelongBook.setText(txtBelongbook);
        }

    }

    @Override
    public void onCreateClsCompleted(String classID) {

        // The callback is ignored once the fragment is no longer added, since its context and
        // views can't be used then.
        if (null == mContext || !isAdded()) {
            return;
        }

        // The class is saved under the server's classID with the field values as they are now,
        // before the handler delay.
        String userID = MXRDBManager.getInstance(mContext).getLoginUserID();
        ClassInfo clsInfo = new ClassInfo();
        clsInfo.setClassID(classID);
        clsInfo.setClassName(mEdtClsName.getText().toString());
        clsInfo.setInvitePsw(mEdtInvitePsw.getText().toString());
        MXRDBManager.getInstance(mContext).addClass(clsInfo, userID);
        // The chosen books are saved under the same classID only when a list is held.
        if (null != mBookList) {
            MXRDBManager.getInstance(mContext).saveChoosedBooks(mBookList, classID);
        }

        // The completion message stays up for 1000 ms, until the handler message closes it and
        // leaves the screen.
        showLoading(R.string.create_cls_completed);
        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(HANDLE_CREATE_CLASS_COMPLEMENT, 1000);
        }
    }

    @Override
    public void onCreateClsFailed(String errMsg) {
        // Any failure shows the generic request_failed tip; errMsg is not displayed.
        if (null != mContext && isAdded()) {
            showTipDialog(R.string.request_failed);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A clear button shows only while its field is focused and non-empty; the watchers keep it
        // in step while typing.
        if (v.getId() == R.id.edt_set_name) {
            if (!hasFocus) {
                mBtnDelSetName.setVisibility(View.GONE);
            } else {
                if (mEdtClsName.getText().length() > 0) {
                    mBtnDelSetName.setVisibility(View.VISIBLE);
                }
            }
        } else if (v.getId() == R.id.edt_set_invite_psw) {
            if (!hasFocus) {
                mBtnDelInvitePsw.setVisibility(View.GONE);
            } else {
                if (mEdtInvitePsw.getText().length() > 0) {
                    mBtnDelInvitePsw.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 班级名称输入监听类
     */
    private class EdtClassNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Visibility follows the text length on every change, including the programmatic clear
            // in onClick.
            if (s.length() > 0) {
                mBtnDelSetName.setVisibility(View.VISIBLE);
            } else {
                mBtnDelSetName.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 邀请码输入监听类
     */
    private class EdtInvitePswWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule for the invite-code clear button: visible exactly while the invite code
            // has text.
            if (s.length() > 0) {
                mBtnDelInvitePsw.setVisibility(View.VISIBLE);
            } else {
                mBtnDelInvitePsw.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
