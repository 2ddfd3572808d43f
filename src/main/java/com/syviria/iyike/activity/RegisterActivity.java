/*
 * Runs a registration flow of up to seven steps, each a fragment shown in one container, and keeps
 * the values those steps collect. setTab is the single switch between steps: it hides every
 * fragment created so far, then adds the chosen one on first use or refreshes and shows the
 * existing one, and records the step number. onKeyDown reads that number to walk back through the
 * steps. The fragments are created lazily and reused, so each step keeps its state while another
 * is on screen. A click handler with a 400 ms guard and Umeng session tracking on resume and pause
 * complete the activity.
 */
package com.syviria.iyike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.syviria.iyike.R;
import com.syviria.iyike.view.CheckCodeFragment;
import com.syviria.iyike.view.MyAreaFragment;
import com.syviria.iyike.view.MyCityFragment;
import com.syviria.iyike.view.MyProvinceFragment;
import com.syviria.iyike.view.MySchoolFragment;
import com.syviria.iyike.view.RegisterFinishFragment;
import com.syviria.iyike.view.UserRegisterFragment;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Registration values stored through the public setters. Within this class only mSchool is
	 * read: setTab passes it back to step 1.
	 */
	private int mAccountType;
	private String mNickName;
	private String mRealName;
	private String mTeachCertificate;
	private String mDepName;
	private String mMajor;
	private String mSchool;

	/**
	 * Ids of the chosen province, city, area and school, kept next to the names; this class only
	 * stores them.
	 */
	private int mProvinceId;
	private int mCityId;
	private int mAreaId;
	private int mSchoolId;

	private String mPhoneNumber;

	/**
	 * Number of the step on screen, from 1 to 7, written by setTab and read by onKeyDown to choose
	 * where Back leads.
	 */
	private int mFragmentType;

	public int getAccountType() {
		return mAccountType;
	}

	public void setAccountType(int mAccountType) {
		this.mAccountType = mAccountType;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getRealName() {
		return mRealName;
	}

	public void setRealName(String mRealName) {
		this.mRealName = mRealName;
	}

	public String getTeachCertificate() {
		return mTeachCertificate;
	}

	public void setTeachCertificate(String mTeachCertificate) {
		this.mTeachCertificate = mTeachCertificate;
	}

	public String getDepName() {
		return mDepName;
	}

	public void setDepName(String mDepName) {
		this.mDepName = mDepName;
	}

	public String getMajor() {
		return mMajor;
	}

	public void setMajor(String mMajor) {
		this.mMajor = mMajor;
	}

	public String getSchool() {
		return mSchool;
	}

	public void setSchool(String mSchool) {
		this.mSchool = mSchool;
	}

	public int getProvinceId() {
		return mProvinceId;
	}

	public void setProvinceId(int mProvinceId) {
		this.mProvinceId = mProvinceId;
	}

	public int getCityId() {
		return mCityId;
	}

	public void setCityId(int mCityId) {
		this.mCityId = mCityId;
	}

	public int getAreaId() {
		return mAreaId;
	}

	public void setAreaId(int mAreaId) {
		this.mAreaId = mAreaId;
	}

	public int getSchoolId() {
		return mSchoolId;
	}

	public void setSchoolId(int mSchoolId) {
		this.mSchoolId = mSchoolId;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public int getFragmentType() {
		return mFragmentType;
	}

	public void setFragmentType(int mFragmentType) {
		this.mFragmentType = mFragmentType;
	}

	private Dialog mCurrentDialog = null;
	/**
	 * Time of the last accepted click, in milliseconds. It starts at 0, so the first click always
	 * passes the 400 ms check.
	 */
	private long mCurrentTime = 0;

	/**
	 * Each step fragment stays null until its first visit and is then kept, so hiding it preserves
	 * its views while another step is shown.
	 */
	private FragmentManager mFragmentManager = null;
	private UserRegisterFragment mUserRegisterFragment = null;
	private CheckCodeFragment mCheckCodeFragment = null;
	private RegisterFinishFragment mRegisterFinishFragment = null;
	private MyCityFragment mMyCityFragment = null;
	private MyProvinceFragment mMyProvinceFragment = null;
	private MyAreaFragment mMyAreaFragment = null;
	private MySchoolFragment mMySchoolFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means no fragments from an earlier instance are
		// restored. The fragment fields start null and step 1 is built fresh.
		super.onCreate(null);
		this.setContentView(R.layout.activity_register_layout);
		initView();
		setListener();
	}

	private void initView() {
		mFragmentManager = getSupportFragmentManager();
		
		// setTab needs mFragmentManager, so it is assigned before the first step is opened.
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

	public void setTab(int FragmentType) {
		FragmentTransaction tan = mFragmentManager.beginTransaction();
		// Hiding every created step first leaves at most one visible once the transaction commits.
		hideAllFragments(tan);

		switch (FragmentType) {
		case 1:
			setFragmentType(1);
			if (mUserRegisterFragment == null) {
				mUserRegisterFragment = new UserRegisterFragment();
				tan.add(R.id.ll_register_container, mUserRegisterFragment);
			} else {
				// On return to step 1, a school name set through the setter is pushed into that
				// form. A null name leaves the form unchanged.
				if (getSchool() != null) {
					mUserRegisterFragment.setMySchool(getSchool());
				}
				tan.show(mUserRegisterFragment);
			}
			break;
		case 2:
			setFragmentType(2);
			if (mCheckCodeFragment == null) {
				mCheckCodeFragment = new CheckCodeFragment();
				tan.add(R.id.ll_register_container, mCheckCodeFragment);
			} else {
				// Only a reused fragment is refreshed here; a newly added one goes through its own
				// creation instead.
				mCheckCodeFragment.refresh();
				tan.show(mCheckCodeFragment);
			}
			break;
		case 3:
			setFragmentType(3);
			if (mRegisterFinishFragment == null) {
				mRegisterFinishFragment = new RegisterFinishFragment();
				tan.add(R.id.ll_register_container, mRegisterFinishFragment);
			} else {
				tan.show(mRegisterFinishFragment);
			}
			break;
		case 4:
			setFragmentType(4);
			if (mMyProvinceFragment == null) {
				mMyProvinceFragment = new MyProvinceFragment();
				tan.add(R.id.ll_register_container, mMyProvinceFragment);
			} else {
				mMyProvinceFragment.refreshData();
				tan.show(mMyProvinceFragment);
			}
			break;
		case 5:
			setFragmentType(5);
			if (mMyCityFragment == null) {
				mMyCityFragment = new MyCityFragment();
				tan.add(R.id.ll_register_container, mMyCityFragment);
			} else {
				mMyCityFragment.refreshData();
				tan.show(mMyCityFragment);
			}
			break;
		case 6:
			setFragmentType(6);
			if (mMyAreaFragment == null) {
				mMyAreaFragment = new MyAreaFragment();
				tan.add(R.id.ll_register_container, mMyAreaFragment);
			} else {
				mMyAreaFragment.refreshData();
				tan.show(mMyAreaFragment);
			}
			break;
		case 7:
			setFragmentType(7);
			if (mMySchoolFragment == null) {
				mMySchoolFragment = new MySchoolFragment();
				tan.add(R.id.ll_register_container, mMySchoolFragment);
			} else {
				mMySchoolFragment.refreshData();
				tan.show(mMySchoolFragment);
			}
			break;
		// An unknown step number still commits the hides. The container is left empty and
		// mFragmentType keeps its old value.
		default:
			break;
		}
		// Lets the commit go through even after the activity state has been saved; the change is
		// then not part of that saved state.
		tan.commitAllowingStateLoss();
	}

	/**
	 * Queues a hide for each step fragment created so far and skips those still null, which were
	 * never added. Example: after visiting steps 1 and 4, only those two are hidden.
	 */
	public void hideAllFragments(FragmentTransaction tan) {
		if (mUserRegisterFragment != null) {
			tan.hide(mUserRegisterFragment);
		}

		if (mCheckCodeFragment != null) {
			tan.hide(mCheckCodeFragment);
		}

		if (mRegisterFinishFragment != null) {
			tan.hide(mRegisterFinishFragment);
		}

		if (mMyProvinceFragment != null) {
			tan.hide(mMyProvinceFragment);
		}

		if (mMyCityFragment != null) {
			tan.hide(mMyCityFragment);
		}

		if (mMyAreaFragment != null) {
			tan.hide(mMyAreaFragment);
		}

		if (mMySchoolFragment != null) {
			tan.hide(mMySchoolFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Drops a click that comes less than 400 ms after the last accepted one. Example: clicks
		// at 1000 and 1300 ms keep only the first, while a third click at 1500 ms is accepted. An
		// accepted click only records its time.
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		} else {
			mCurrentTime = System.currentTimeMillis();
		}
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	/**
	 * The activity is not finished here, so it stays beneath the new screen.
	 */
	public void goManageActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainManageActivity.class);
		startActivity(intent);
	}

	/**
	 * Back walks the steps in reverse: 2 and 4 go to 1, 3 to 2, 5 to 4, 6 to 5, and 7 or any other
	 * value to 6. Step 1 closes the screen. Back is consumed here; every other key is passed on to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Re-reads the step into the same field it came from, so the value does not change.
			mFragmentType = getFragmentType();
			if (mFragmentType == 1) {
				finish();
			} else if (mFragmentType == 2) {
				setTab(1);
			} else if (mFragmentType == 3) {
				setTab(2);
			} else if (mFragmentType == 4) {
				setTab(1);
			} else if (mFragmentType == 5) {
				setTab(4);
			} else if (mFragmentType == 6) {
				setTab(5);
			} else { // 7;
				setTab(6);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
