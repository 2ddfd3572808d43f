/*
 * Hosts the account screens as fragments in one container and switches among them with hide and
 * show. It keeps a numeric fragment type that the back key uses to step back through the province,
 * city, area and school pickers. It also stores profile values, the incoming message and the edit
 * type behind getters and setters. For avatar changes, camera or gallery results are sent to the
 * system crop screen, and the cropped or fallback bitmap goes to the AccountDetailFragment.
 * onStart closes the screen once the application reports a logout.
 */
package com.syviria.iyike.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.view.AccountDetailFragment;
import com.syviria.iyike.view.ClientServiceFragment;
import com.syviria.iyike.view.EditPasswordFragment;
import com.syviria.iyike.view.EditUserInfoFragment;
import com.syviria.iyike.view.LogoutAccountDialog;
import com.syviria.iyike.view.MyAreaFragment;
import com.syviria.iyike.view.MyCityFragment;
import com.syviria.iyike.view.MyProvinceFragment;
import com.syviria.iyike.view.MySchoolFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AccountEditActivity extends FragmentActivity implements View.OnClickListener {

    // 裁剪图片的大小
    private final int CROP_IMAGE_SIZE = 128;

    /**
     * Logout dialog shown by showLogoutAccountDialog; dismissDialog closes it before a new one is
     * created and again on destroy.
     */
    private Dialog mCurrentDialog = null;

    /**
     * Time of the last accepted click; onClick ignores clicks less than 400 ms after it.
     */
    private long mCurrentTime = 0;

    /**
     * Support fragment manager, set in initView before setTab first uses it.
     */
    private FragmentManager mFragmentManager = null;

    /** 显示的Fragment类型 */
    private int mFragmentType = 1;

    /** 显示头像或者用户信息的fragment对象 */
    private AccountDetailFragment mAccountDetailFragment = null;

    /**
     * Each fragment field stays null until setTab first shows that screen; setTab then adds it
     * once and later only shows it, and hideAllFragments hides only the non-null ones.
     */
    private EditUserInfoFragment mEditMyInfoFragment = null;

    private EditPasswordFragment mEditPasswordFragment = null;

    private ClientServiceFragment mClientServiceFragment = null;

    /**
     * The province, city, area and school pickers map to fragment types 3, 4, 5 and 6, which
     * onKeyDown uses to step back one level.
     */
    private MyCityFragment mMyCityFragment = null;

    private MyAreaFragment mMyAreaFragment = null;

    private MyProvinceFragment mMyProvinceFragment = null;

    private MySchoolFragment mMySchoolFragment = null;

    /**
     * Runs on every start, including returns from other screens, so the editor closes as soon as
     * the application marks a logout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MXRApplication application = (MXRApplication) getApplication();
        if (application.isLogout()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState keeps the fragment manager from restoring
        // earlier fragments, so the fragment fields, which start null, match what is in the
        // container.
        super.onCreate(null);
        setContentView(R.layout.activity_account_edit_layout);
        initView();
    }

    /**
     * 初始化变量
     */
    private void initView() {
        // File the camera photo is read back from for cropping in onActivityResult; the path comes
        // from MXRConstant.PHOTO_TAKE_NAME.
        mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
        mFragmentManager = getSupportFragmentManager();

        // 获取传输过来的类型
        int fragmentType = getIntent().getIntExtra("fragmentType", 0);
        // Missing extras give a null message and edit type 0; a missing fragmentType is also 0,
        // which setTab treats as no screen, so it only hides and commits.
        setMessage(getIntent().getStringExtra("msg"));
        int editType = getIntent().getIntExtra("editType", 0);
        setEditType(editType);

        // 默认要显示的界面
        setTab(fragmentType);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The detail fragment asks for the camera and gallery results, so they go to the one shown.
        if (fragment instanceof AccountDetailFragment) {
            // Keeps the most recently attached detail fragment, so a recreated one replaces the
            // old reference.
            mAccountDetailFragment = (AccountDetailFragment) fragment;
        }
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
        // Closes the logout dialog so it is not left attached to a destroyed window.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
    }

    /**
     * 隐藏温馨提示dialog
     */
    private void dismissDialog() {
        // No-op when no dialog was created or it is already closed.
        if (null == mCurrentDialog) {
            return;
        }
        if (mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * 显示指定内容页面
     * 
     * @param FragmentType
     */
    public void setTab(int FragmentType) {
        // 开启Fragment事务
        FragmentTransaction tan = mFragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideAllFragments(tan);
        // Screen numbers map to fragment types: 2, 3 and 8 give type 2, 4 gives 3, 5 gives 4, 6
        // gives 5 and 7 gives 6; any other number leaves every tracked fragment hidden and the
        // type unchanged.
        switch (FragmentType) {
            case 6:
                // 设置当前对应的类型为我的地区
                setFragmentType(5);
                // First visit adds a new fragment; later visits refresh the existing one and show
                // it instead of adding another.
                if (null == mMyAreaFragment) {
                    mMyAreaFragment = new MyAreaFragment();
                    tan.add(R.id.activity_account_edit_ll, mMyAreaFragment);
                } else {
                    mMyAreaFragment.refreshData();
                    tan.show(mMyAreaFragment);
                }
                break;
            case 2:
                // 设置当前对应的类型为个人信息
                setFragmentType(2);
                if (null == mEditMyInfoFragment) {
                    mEditMyInfoFragment = new EditUserInfoFragment();
                    tan.add(R.id.activity_account_edit_ll, mEditMyInfoFragment);
                } else {
                    mEditMyInfoFragment.changeUserInfo();
                    tan.show(mEditMyInfoFragment);
                }
                break;
            case 3:
                // 设置当前对应的类型为密码
                setFragmentType(2);
                if (null == mEditPasswordFragment) {
                    mEditPasswordFragment = new EditPasswordFragment();
                    tan.add(R.id.activity_account_edit_ll, mEditPasswordFragment);
                } else {
                    // The reused password screen is shown rather than recreated, so the keyboard
                    // is requested again here.
                    mEditPasswordFragment.showSoftKeyBoard();
                    tan.show(mEditPasswordFragment);
                }
                break;
            case 4:
                // 设置当前对应的类型为我的省份
                setFragmentType(3);
                if (null == mMyProvinceFragment) {
                    mMyProvinceFragment = new MyProvinceFragment();
                    tan.add(R.id.activity_account_edit_ll, mMyProvinceFragment);
                } else {
                    // The province picker is shown as it was, with no refresh call, unlike the
                    // city, area and school pickers.
                    tan.show(mMyProvinceFragment);
                }
                break;
            case 5:
                // 设置当前对应的类型为我的城市
                setFragmentType(4);
                if (null == mMyCityFragment) {
                    mMyCityFragment = new MyCityFragment();
                    tan.add(R.id.activity_account_edit_ll, mMyCityFragment);
                } else {
                    mMyCityFragment.refreshData();
                    tan.show(mMyCityFragment);
                }
                break;
            case 7:
                // 设置当前对应的类型为我的学校
                setFragmentType(6);
                if (null == mMySchoolFragment) {
                    mMySchoolFragment = new MySchoolFragment();
                    tan.add(R.id.activity_account_edit_ll, mMySchoolFragment);
                } else {
                    mMySchoolFragment.refreshData();
                    tan.show(mMySchoolFragment);
                }
                break;
            case 8:
                // 设置当前对应的类型为在线客服
                setFragmentType(2);
                if (null == mClientServiceFragment) {
                    mClientServiceFragment = new ClientServiceFragment();
                    tan.add(R.id.activity_account_edit_ll, mClientServiceFragment);
                } else {
                    mClientServiceFragment.changeText();
                    tan.show(mClientServiceFragment);
                }
                break;
            default:
                break;
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state is
        // saved, e.g. when called from onKeyDown or onActivityResult, at the cost of the change
        // not being in that saved state.
        tan.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的fragment
     * 
     * @param tan
     */
    public void hideAllFragments(FragmentTransaction tan) {
        // Null fields are skipped, so this works before any screen has been created.
        if (mEditMyInfoFragment != null) {
            tan.hide(mEditMyInfoFragment);
        }
        if (mEditPasswordFragment != null) {
            tan.hide(mEditPasswordFragment);
        }
        if (mMyProvinceFragment != null) {
            tan.hide(mMyProvinceFragment);
        }
        if (mMyCityFragment != null) {
            tan.hide(mMyCityFragment);
        }
        if (mMySchoolFragment != null) {
            tan.hide(mMySchoolFragment);
        }
        if (mMyAreaFragment != null) {
            tan.hide(mMyAreaFragment);
        }
        if (mClientServiceFragment != null) {
            tan.hide(mClientServiceFragment);
        }
    }

    /** 传入的消息 */
    private String mMessage = null;

    /** 修改个人信息的类型 */
    private int editType;

    /**
     * 设置消息内容
     * 
     * @param msg
     */
    public void setMessage(String msg) {
        // Set from the "msg" extra in initView; this class only stores it.
        mMessage = msg;
    }

    /**
     * 获取当前消息内容
     * 
     * @return
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 设置Fragment类型
     * 
     * @param fragmentType
     */
    public void setFragmentType(int fragmentType) {
        // Holds 2 to 6 as set by setTab; the default 1 stays until setTab picks a known screen,
        // and onKeyDown finishes on any type other than 4, 5 or 6.
        mFragmentType = fragmentType;
    }

    /**
     * 获取当前Fragment类型
     * 
     * @return
     */
    public int getFragmentType() {
        return mFragmentType;
    }

    /**
     * 显示注销账号的dialog
     */
    public void showLogoutAccountDialog() {
        // Closes any earlier dialog first, so mCurrentDialog tracks the single open one that
        // dismissDialog and onDestroy close.
        dismissDialog();
        mCurrentDialog = new LogoutAccountDialog(this);
        mCurrentDialog.show();
    }

    // 修改头像，从相机中获取相片或者从相册中获取相片
    private final int REQUEST_CODE_FOR_CAMERA = 1;

    /**
     * Request codes 1 to 3 tell onActivityResult which step a result belongs to; crop results come
     * back under REQUEST_CODE_FOR_CROP from startPhotoZoom.
     */
    private final int REQUEST_CODE_FOR_GALLERY = 2;

    private final int REQUEST_CODE_FOR_CROP = 3;

    // 存储从相机拍照中未经裁剪的文件
    private File mCurrentPhotoFile = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling but still reach super.onActivityResult
        // below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CAMERA: // 拍照修改头像
                {
                    // 统计修改头像
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    // The crop screen is tried on the saved photo first; only when it cannot be
                    // started does the camera's "data" extra bitmap go straight to the avatar.
                    if (false == startPhotoZoom(Uri.fromFile(mCurrentPhotoFile))) {
                        if (null != data) {
                            Bitmap mCurrentPhotoBitmap = (Bitmap) data.getParcelableExtra("data");
                            if (mCurrentPhotoBitmap != null) {
                                if (null == mAccountDetailFragment) {
                                    mAccountDetailFragment = new AccountDetailFragment();
                                    mAccountDetailFragment.changeAvatarImage(mCurrentPhotoBitmap);
                                } else {
                                    mAccountDetailFragment.changeAvatarImage(mCurrentPhotoBitmap);
                                }
                            }
                        }
                    }

                    break;
                }
                case REQUEST_CODE_FOR_GALLERY: // 从相册中选择相片修改头像
                {
                    // 统计修改头像
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    if (null != data) { // 相册中选择的图片
                        // The picked Uri is cropped if possible; otherwise the file behind it is
                        // read directly, but only when its path ends in jpg or png and the file
                        // exists.
                        if (false == startPhotoZoom(data.getData())) {
                            String path = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
                            if (!TextUtils.isEmpty(path) && (path.endsWith("jpg") || path.endsWith("png"))) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // 能正确显示图片的数据
                                    Bitmap bitmap = ARUtil.getInstance().createChangedImage(path);

                                    // 获取传入的图片的旋转角度
                                    if (null != bitmap) {
                                        // 修正图片的旋转角度，设置成正常的方向。
                                        int angle = ARUtil.getInstance().getImageOrientation(path);
                                        // 获取旋转角度，如果角度不正确，把图片旋转成正确的方向
                                        switch (angle) {
                                            // 顺时针旋转90度
                                            case 90:
                                                // Example: a photo whose stored orientation reads 90
                                                // is turned 90 degrees clockwise; 180 and 270 are
                                                // handled likewise, and any other angle, including
                                                // 0, leaves the bitmap as decoded.
                                                bitmap = ARUtil.getInstance().rotate(bitmap, 90);
                                                break;
                                            // 顺时针旋转180度
                                            case 180:
                                                bitmap = ARUtil.getInstance().rotate(bitmap, 180);
                                                break;
                                            // 顺时针旋转270度
                                            case 270:
                                                bitmap = ARUtil.getInstance().rotate(bitmap, 270);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // A null bitmap from createChangedImage skips rotation but is
                                    // still passed to changeAvatarImage.
                                    if (null == mAccountDetailFragment) {
                                        mAccountDetailFragment = new AccountDetailFragment();
                                        mAccountDetailFragment.changeAvatarImage(bitmap);
                                    } else {
                                        mAccountDetailFragment.changeAvatarImage(bitmap);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                case REQUEST_CODE_FOR_CROP: // 修改完头像
                {
                    // startPhotoZoom asks the crop screen for return-data, so the 128 by 128
                    // bitmap is read from the "data" extra; a null intent or missing extra leaves
                    // the avatar unchanged.
                    if (null != data) {
                        Bitmap mCurrentPhotoBitmap = (Bitmap) data.getParcelableExtra("data");
                        if (mCurrentPhotoBitmap != null) {
                            if (null == mAccountDetailFragment) {
                                mAccountDetailFragment = new AccountDetailFragment();
                                mAccountDetailFragment.changeAvatarImage(mCurrentPhotoBitmap);
                            } else {
                                mAccountDetailFragment.changeAvatarImage(mCurrentPhotoBitmap);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     * 
     * @param uri
     */
    private boolean startPhotoZoom(Uri uri) {
        // Returns false when there is nothing to crop or no app handles the crop action, so
        // onActivityResult falls back to the uncropped image; true means the result arrives later
        // under REQUEST_CODE_FOR_CROP.
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // Aspect 1:1 with both outputs set to CROP_IMAGE_SIZE requests a square 128 by 128 result.
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", CROP_IMAGE_SIZE);
        intent.putExtra("outputY", CROP_IMAGE_SIZE);
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, REQUEST_CODE_FOR_CROP);

        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps up one picker level: school (type 6) shows the area screen (tab 6), area (5)
        // shows the city screen (tab 5), and city (4) shows the province screen (tab 4). Any other
        // type, province included, closes the activity. The key is consumed either way, so the
        // default back handling never runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mFragmentType = getFragmentType();
            if (mFragmentType == 4) {
                setTab(4);
            }
            else if(mFragmentType == 5)
            {
                setTab(5);
            } else if(mFragmentType == 6)
            {
                setTab(6);
            }
            else
            { 
                finish();
            }
            return true;
        }
        // Other keys return false without calling super, so they count as not handled here.
        return false;
    }
    
    /**
     * Profile values kept on the activity; this class only stores and returns them through the
     * accessors below, with the ids defaulting to 0.
     */
    private String mNickName;  //昵称
    private String mDepName;   //院系
    private String mMajor; //专业
    private String mSchool; //学校
    private int mProvinceId;
    private int mCityId;
    private int mAreaId;
    private int mSchoolId;
    
    /**
     * @return editType
     */
    public int getEditType() {
        return editType;
    }

    /**
     * @param editType 要设置的 editType
     */
    public void setEditType(int editType) {
        // Set once in initView from the "editType" extra, which is 0 when absent.
        this.editType = editType;
    }

    /**
     * @return nickName
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * @param nickName 要设置的 nickName
     */
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * @return depName
     */
    public String getDepName() {
        return mDepName;
    }

    /**
     * @param depName 要设置的 depName
     */
    public void setDepName(String depName) {
        this.mDepName = depName;
    }

    /**
     * @return major
     */
    public String getMajor() {
        return mMajor;
    }

    /**
     * @param major 要设置的 major
     */
    public void setMajor(String major) {
        this.mMajor = major;
    }

    /**
     * @return school
     */
    public String getSchool() {
        return mSchool;
    }

    /**
     * @param school 要设置的 school
     */
    public void setSchool(String school) {
        this.mSchool = school;
    }

    /**
     * @return provinceId
     */
    public int getProvinceId() {
        return mProvinceId;
    }

    /**
     * @param provinceId 要设置的 provinceId
     */
    public void setProvinceId(int provinceId) {
        this.mProvinceId = provinceId;
    }

    /**
     * @return cityId
     */
    public int getCityId() {
        return mCityId;
    }

    /**
     * @param cityId 要设置的 cityId
     */
    public void setCityId(int cityId) {
        this.mCityId = cityId;
    }

    /**
     * @return areaId
     */
    public int getAreaId() {
        return mAreaId;
    }

    /**
     * @param areaId 要设置的 areaId
     */
    public void setAreaId(int areaId) {
        this.mAreaId = areaId;
    }

    /**
     * @return schoolId
     */
    public int getSchoolId() {
        return mSchoolId;
    }

    /**
     * @param schoolId 要设置的 schoolId
     */
    public void setSchoolId(int schoolId) {
        this.mSchoolId = schoolId;
    }
}
