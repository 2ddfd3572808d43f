/*
 * Runs a three-step password recovery flow in one container: phone number entry, then check code
 * entry, then a finish step. setTab shows a step by hiding every step created so far and then
 * adding or showing the chosen one. Each step fragment is created on first use and reused after
 * that. mFragmentType records the current step. mPhoneNumber holds the number behind public
 * accessors so the steps can share it. Umeng analytics is told when the screen resumes and pauses.
 */
package com.syviria.iyike.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syviria.iyike.R;
import com.syviria.iyike.view.CheckCodeFragment;
import com.syviria.iyike.view.PasswordFindFragment;
import com.syviria.iyike.view.RegisterFinishFragment;
import com.umeng.analytics.MobclickAgent;

public class PasswordFindActivity extends FragmentActivity implements View.OnClickListener {

    private Dialog mCurrentDialog = null;// 显示的dialog
    private PasswordFindFragment mPasswordFindFragment = null;
    private CheckCodeFragment mCheckCodeFragment = null;
    private RegisterFinishFragment mRegisterFinishFragment = null;
    /**
     * Time in milliseconds of the last click that onClick accepted; 0 lets the first click
     * through.
     */
    private long mCurrentTime = 0;
    private FragmentManager mFragmentManager = null;
    private int mFragmentType;
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops the saved state, so no old fragments are restored. Because the
        // fragment fields also start null after recreation, setTab(1) then adds a single fresh
        // step.
        super.onCreate(null);
        setContentView(R.layout.activity_password_find_layout);

        initView();
        setListener();
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();
        setTab(1);
    }

    private void setListener() {
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Dismisses only when a dialog is set and still showing, so it is harmless when none exists.
     */
    private void dismissDialog() {
        if ((mCurrentDialog != null) && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Accepts 1 to 3. Any other value only hides every step and leaves mFragmentType unchanged, so
     * nothing is visible afterwards.
     */
    public void setTab(int FragmentType) {
        FragmentTransaction tan = mFragmentManager.beginTransaction();
        hideAllFragments(tan);
        switch (FragmentType) {
        case 1:    /* 第一个Fragment， 输入手机号码 */
            setFragmentType(1);
            if (null == mPasswordFindFragment) {
                mPasswordFindFragment = new PasswordFindFragment();
                tan.add(R.id.ll_password_find, mPasswordFindFragment);
            } else {
                tan.show(mPasswordFindFragment);
            }
            break;
        case 2:    /* 第二个Fragment, 输入验证码 */
            setFragmentType(2);
            if (null == mCheckCodeFragment) {
                mCheckCodeFragment = new CheckCodeFragment();
                tan.add(R.id.ll_password_find, mCheckCodeFragment);
            } else {
                // Runs only when the fragment is reused; a fragment created on the first visit
                // starts with empty input anyway.
                mCheckCodeFragment.refresh();// 刷新输入框
                tan.show(mCheckCodeFragment);
            }
            break;
        case 3:    /* 第三个Fragment */
            setFragmentType(3);
            if (null == mRegisterFinishFragment) {
                mRegisterFinishFragment = new RegisterFinishFragment();
                tan.add(R.id.ll_password_find, mRegisterFinishFragment);
            } else {
                tan.show(mRegisterFinishFragment);
            }
            break;
        }
        // Allowing state loss lets a step change after the state has been saved go through without
        // an exception. The change can then be lost if the activity is restored.
        tan.commitAllowingStateLoss();
    }

    /**
     * Must run before the chosen step is added or shown, so that exactly one step is visible after
     * the commit. Steps not yet created are skipped.
     */
    public void hideAllFragments(FragmentTransaction tan) {
        if (mPasswordFindFragment != null) {
            tan.hide(mPasswordFindFragment);
        }
        if (mCheckCodeFragment != null) {
            tan.hide(mCheckCodeFragment);
        }
        if (mRegisterFinishFragment != null) {
            tan.hide(mRegisterFinishFragment);
        }
    }

    public int getFragmentType() {
        return mFragmentType;
    }

    public void setFragmentType(int mFragmentType) {
        this.mFragmentType = mFragmentType;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public void onClick(View view) {
        // 保证在 400毫秒内只能进行一次点击事件。防止手速过快等多次执行
        if (System.currentTimeMillis() - mCurrentTime >= 400L) {
            // Example: a click at 1000 ms is accepted, one at 1300 ms is ignored because 300 is
            // under 400, and one at 1400 ms is accepted.
            mCurrentTime = System.currentTimeMillis();

        }
    }

}
