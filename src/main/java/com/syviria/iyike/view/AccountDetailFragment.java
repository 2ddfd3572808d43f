/*
 * Shows the logged-in user's account details inside AccountEditActivity and lets the user replace
 * the avatar. initView binds the views and loads the avatar. It uses the server path through
 * FinalBitmap unless the application flags the avatar as changed, in which case it loads the
 * locally saved file. It then fills the text rows from the stored user and hides teacher-only rows
 * for student accounts. A tap on a row writes the current value and numeric codes into the
 * activity through its setters, and changeText later reads the edit type back to refresh the
 * matching row. Camera and gallery picks are started from the activity, and changeAvatarImage
 * takes the picked bitmap, shows it, saves it and uploads it on a background thread.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.activity.SettingActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class AccountDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by the cast in onAttach, so attaching this fragment to any other activity throws
     * ClassCastException there.
     */
    private AccountEditActivity mContext = null;
    /* 上次点击时的系统时间 */
    private long mCurrentTime = 0;
    /* 自定义Toast */
    private Dialog mToastDialog = null;

    private LinearLayout mLinearLayoutNickName= null;
    private LinearLayout mLinearLayoutName = null;
    private LinearLayout mLinearLayoutPassword = null;
    private LinearLayout mLinearLayoutPhoneNumber =null;
    private LinearLayout mLinearLayoutLicenceNumber = null;
    private LinearLayout mLinearLayoutSchool = null;
    private LinearLayout mLinearLayoutColloge = null;
    private LinearLayout mLinearLayoutMajor = null;
    private Button mButtonSetting = null;
    private View mParentAvatarView = null;
    private TextView mTextViewNickName = null;
    private TextView mTextViewName = null;
    private TextView mTextViewPhoneNumber = null;
    private TextView mTextViewLicenceNumber = null;
    private TextView mTextViewSchool = null;
    private TextView mTextViewColloge = null;
    private TextView mTextViewMajor = null;
    private Button mButtonEditAccountBack = null;
    private ImageView mImageView = null;
    private ImageView mScreenBlack = null;
    /* 保存拍摄的照片 */
    private File mCurrentPhotoFile = null;
    /**
     * Assigned in initView and used there to read the stored user and the account type.
     */
    private MXRDBManager mDbManager = null;

    private Button mButtonCamera = null;
    private Button mButtonGrally = null;
    private Button mButtonCancle = null;

    private TextView mTextViewLine1 = null;
    private TextView mTextViewLine2 = null;
    private TextView mTextViewLine3 = null;

    /** 照相获取图片 */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    /** 从相册中获取图片 */
    private final int REQUEST_CODE_FOR_GALLERY = 2;

    /**
     * The loader shared through the application object; initView sets the head drawable as its
     * loading and failure image.
     */
    private FinalBitmap mFinalBitmap = null;

    @Override
    public void onAttach(Activity activity) {
        mContext = (AccountEditActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With no container nothing is inflated and initView is skipped, so every view field stays
        // null.
        if (container == null) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.fragment_account_detail, container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {

        mTextViewLine1 = (TextView) view.findViewById(R.id.tv1_horizontal_line);
        mTextViewLine2 = (TextView) view.findViewById(R.id.tv2_horizontal_line);
        mTextViewLine3 = (TextView) view.findViewById(R.id.tv3_horizontal_line);
        mButtonSetting = (Button) view.findViewById(R.id.btn_teacher_setting);
        // The camera writes its full-size picture to this fixed path, passed as EXTRA_OUTPUT in
        // onClick.
        mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
        mParentAvatarView = view.findViewById(R.id.ll_parent_avatar);
        mLinearLayoutNickName = (LinearLayout) view.findViewById(R.id.ll_edit_nickname);
        mLinearLayoutName = (LinearLayout) view.findViewById(R.id.ll_edit_realname);
        mLinearLayoutPassword = (LinearLayout) view.findViewById(R.id.ll_edit_password);
        mLinearLayoutPhoneNumber = (LinearLayout) view.findViewById(R.id.ll_edit_phonenumber);
        mLinearLayoutLicenceNumber = (LinearLayout) view.findViewById(R.id.ll_edit_licencenumber);
        mLinearLayoutSchool = (LinearLayout) view.findViewById(R.id.ll_edit_school);
        mLinearLayoutColloge = (LinearLayout) view.findViewById(R.id.ll_edit_colloge);
        mLinearLayoutMajor = (LinearLayout) view.findViewById(R.id.ll_edit_major);
        mTextViewNickName = (TextView) view.findViewById(R.id.tv_edit_nickname);
        mTextViewName = (TextView) view.findViewById(R.id.tv_edit_myname);
        mTextViewPhoneNumber = (TextView) view.findViewById(R.id.tv_edit_myphonenumber);
        mTextViewLicenceNumber = (TextView) view.findViewById(R.id.tv_edit_mylicence_number);
        mTextViewSchool = (TextView) view.findViewById(R.id.tv_edit_myschool);
        mTextViewColloge = (TextView) view.findViewById(R.id.tv_edit_mycolloge);
        mTextViewMajor = (TextView) view.findViewById(R.id.tv_edit_mymajor);
        mButtonEditAccountBack = (Button) view.findViewById(R.id.btn_edituserinfo_back);
        mImageView = (ImageView) view.findViewById(R.id.editinfo_img);
        mScreenBlack = (ImageView) view.findViewById(R.id.iv_screen_background);
        mButtonCamera = (Button) view.findViewById(R.id.btn_camera_get);
        mButtonGrally = (Button) view.findViewById(R.id.btn_gallery_get);
        mButtonCancle = (Button) view.findViewById(R.id.btn_cancel);
        mButtonEditAccountBack = (Button) view.findViewById(R.id.btn_edituserinfo_back);

        mFinalBitmap = ((MXRApplication) mContext.getApplication()).getFinalBitmap();
        mFinalBitmap.configLoadingImage(R.drawable.head);
        mFinalBitmap.configLoadfailImage(R.drawable.head);

        // 如果用户没有修改过头像
        if (!((MXRApplication) mContext.getApplication()).isUserAvatarChanged()) {
            // With no local change, the avatar comes from the stored server path. Otherwise it is
            // decoded from the file that changeAvatarImage saved at AVATAR_PATH.
            changeUserAvatar();
        } else {
            mImageView.setImageBitmap(BitmapFactory.decodeFile(MXRConstant.AVATAR_PATH));
        }

        mButtonSetting.setOnClickListener(this);

        mImageView.setOnClickListener(this);

        mLinearLayoutNickName.setOnClickListener(this);

        mLinearLayoutName.setOnClickListener(this);

        mLinearLayoutPassword.setOnClickListener(this);

        mLinearLayoutPhoneNumber.setOnClickListener(this);

        mLinearLayoutLicenceNumber.setOnClickListener(this);

        mLinearLayoutSchool.setOnClickListener(this);

        mLinearLayoutColloge.setOnClickListener(this);

        mLinearLayoutMajor.setOnClickListener(this);

        mButtonEditAccountBack.setOnClickListener(this);

        mButtonCamera.setOnClickListener(this);

        mButtonGrally.setOnClickListener(this);

        mButtonCancle.setOnClickListener(this);

        mScreenBlack.setOnClickListener(this);

        // When no user is stored, the text views keep whatever the layout gives them.
        mDbManager = MXRDBManager.getInstance(mContext);
        User user = mDbManager.getUserIfExist();
        if (user != null) {
            setUserInfo(user);
        }
        
        // Student accounts lose the nickname, licence, separator 1 and 2 rows and the settings
        // button, and gain the major row and separator 3. Other account types keep the
        // visibilities from the layout.
        if (mDbManager.getLoginAccountType() == MXRConstant.ACCOUNT_TYPE_STUDENT){
        	mLinearLayoutNickName.setVisibility(View.GONE);
        	mLinearLayoutLicenceNumber.setVisibility(View.GONE);
        	mTextViewLine1.setVisibility(View.GONE);
        	mTextViewLine2.setVisibility(View.GONE);
        	mLinearLayoutMajor.setVisibility(View.VISIBLE);
        	mTextViewLine3.setVisibility(View.VISIBLE);
        	mButtonSetting.setVisibility(View.GONE);
        }

    }
 

    /**
     * @Func 加载用户头像
     */
    public void changeUserAvatar() {
        String imgPath = MXRDBManager.getInstance(mContext).getLoginUsrAvatar();
        // A non-null result from checkNetwork is treated as online. When online with an empty
        // path, nothing is set and the image view keeps its current picture. When offline, it
        // falls back to the head drawable.
        if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
            if (!TextUtils.isEmpty(imgPath)) {
                mFinalBitmap.display(mImageView, imgPath, null, BitmapFactory.decodeResource(
                        getResources(), R.drawable.head));
            }
        } else {
            if (!TextUtils.isEmpty(imgPath)) {
                mFinalBitmap.display(mImageView, imgPath);
            } else {
                mImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.head));
            }
        }
    }

    /**
     * The phone number row shows the user's account field.
     */
    private void setUserInfo(User user){
        mTextViewNickName.setText(user.getNickName());
        mTextViewName.setText(user.getRealName());
        mTextViewPhoneNumber.setText(user.getAccount());
        mTextViewLicenceNumber.setText(user.getTeachCertificate());
        mTextViewSchool.setText(user.getSchoolName());
        mTextViewColloge.setText(user.getDepName());
        mTextViewMajor.setText(user.getMajorName());
    }
    @Override
    public void onClick(View view) {
        // Clicks within 400 ms of the last accepted click are dropped, and only accepted clicks
        // move mCurrentTime. Example: clicks at 1000, 1300 and 1500 ms are accepted, dropped (300
        // < 400) and accepted (500 ≥ 400).
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        // The timestamp is already updated here, so even a null view restarts the 400 ms window.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            // Fragment type 3 is set for the avatar flow before the picker panel slides in.
            case R.id.editinfo_img:
                mContext.setFragmentType(3);
                showAddAvatarAppearAni();
                break;
            // The edit type codes set here are the ones changeText checks: 1 nickname, 4 school, 5
            // colloge and 6 major. Each of these passes the current text both as the message and
            // as the field value.
            case R.id.ll_edit_nickname:
                mContext.setMessage(mTextViewNickName.getText().toString());
                mContext.setFragmentType(2);
                mContext.setNickName(mTextViewNickName.getText().toString());
                mContext.setEditType(1);
                mContext.setTab(2);
                break;
            // Real name (2) and licence (3) go to tab 8 without passing their current text, and
            // changeText has no branch for these types.
            case R.id.ll_edit_realname:
                mContext.setEditType(2);
                mContext.setTab(8);
                break;
            // No edit type is set for the password row, so the activity keeps whatever edit type
            // an earlier tap left.
            case R.id.ll_edit_password:
                mContext.setFragmentType(2);
                mContext.setTab(3);
                break;
            case R.id.ll_edit_licencenumber:
                mContext.setEditType(3);
                mContext.setTab(8);
                break;
            case R.id.ll_edit_school:
                mContext.setMessage(mTextViewSchool.getText().toString());
                mContext.setSchool(mTextViewSchool.getText().toString());
                mContext.setFragmentType(2);
                mContext.setEditType(4);
                mContext.setTab(4);
                break;
            case R.id.ll_edit_colloge:
                mContext.setMessage(mTextViewColloge.getText().toString());
                mContext.setDepName(mTextViewColloge.getText().toString());
                mContext.setFragmentType(2);
                mContext.setEditType(5);
                mContext.setTab(2);
                break;
            case R.id.ll_edit_major:
                mContext.setMessage(mTextViewMajor.getText().toString());
                mContext.setMajor(mTextViewMajor.getText().toString());
                mContext.setFragmentType(2);
                mContext.setEditType(6);
                mContext.setTab(2);
                break;
            case R.id.btn_edituserinfo_back:
            	getActivity().finish();
                break;
            case R.id.btn_teacher_setting:
            	Intent intentSetting = new Intent(mContext, SettingActivity.class);
            	startActivity(intentSetting);
            	break;
            case R.id.btn_cancel:
                showAddAvatarDisappearAni();
                break;
            // The panel is hidden before the camera starts, so it is already gone when the user
            // returns. EXTRA_OUTPUT makes the camera write the image to mCurrentPhotoFile instead
            // of returning it in the intent.
            case R.id.btn_camera_get:
                showAddAvatarDisappearAni();
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                    // The activity starts the request, so the result reaches the activity's
                    // onActivityResult, not this fragment's.
                    mContext.startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
                } catch (ActivityNotFoundException e) {
                    // With no camera app the failure is only logged, and the user sees no message.
                    Log.e("Iyike", "IMAGE_CAPTURE ActivityNotFoundException error");
                }
                break;
            case R.id.btn_gallery_get:
                showAddAvatarDisappearAni();
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any image MIME type is accepted from the content picker.
                    intent.setType("image/*");
                    // The result is delivered to the activity in the same way.
                    mContext.startActivityForResult(intent, REQUEST_CODE_FOR_GALLERY);
                } catch (ActivityNotFoundException e) {
                    Log.e("Iyike", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * 显示添加头像的View
     */
    public void showAddAvatarAppearAni() {
        // The dim background covers the screen with the panel. Its clicks reach onClick but match
        // no case, so only Cancel, Camera or Gallery close the panel.
        mParentAvatarView.setVisibility(View.VISIBLE);
        mScreenBlack.setVisibility(View.VISIBLE);
        mParentAvatarView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
    }

    /**
     * 隐藏添加头像的View
     */
    private void showAddAvatarDisappearAni() {
        // Any slide-in still running is stopped, and the panel hides at once with no exit
        // animation.
        mParentAvatarView.clearAnimation();
        mParentAvatarView.setVisibility(View.GONE);
        mScreenBlack.setVisibility(View.GONE);
    }
    
    /**
     * Queries the DATA column for the URI, moves to the first row and returns that column's
     * string. A null URI returns null. managedQuery hands the cursor to the activity's management,
     * so it is not closed here.
     */
    public String getRealPathFromURI(Activity context,Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
        String path = null;
        if (contentUri != null) {
             Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
             int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
             cursor.moveToFirst();
             path = cursor.getString(column_index);
        }
        return path;
   }
    /**
     * 上传头像同时修改ImageView的图像
     */
    public void changeAvatarImage(Bitmap bitmap) {
        // A null bitmap changes nothing, and no flags are set.
        if (bitmap == null) {
            return;
        }
        // The order matters: the new picture is shown first, then the flags are set so a later
        // initView decodes AVATAR_PATH instead of the server path, and then the bitmap is written
        // to that same path.
        mImageView.setImageBitmap(bitmap);
        ((MXRApplication) mContext.getApplication()).setResetUserAvatar(true);
        ((MXRApplication) mContext.getApplication()).setUserAvatarChanged(true);
        ARUtil.getInstance().savePicture(MXRConstant.AVATAR_PATH, bitmap);
        // The upload runs off the UI thread, and its result only touches the database. The
        // server's avatar path is stored whenever it differs from the stored one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the login user ID and the bitmap as a Base64 JPEG string. A null reply or
                // a nonzero back code leaves the database unchanged, with no retry and no message.
                User user = ConnectServer.getInstance().uploadUserImage(
                        new String[] { MXRDBManager.getInstance(mContext).getLoginUserID(),
                                convertIconToString(bitmap) });
                if (user != null && user.getUserBackCode() == 0) {
                    MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
                    if (!TextUtils.equals(dbManager.getLoginUsrAvatar(), user.getAvatar())) {
                        dbManager.updateUserImagePath(user.getAvatar());
                    }
                }
            }
        }).start();
    }

    /**
     * 将BitMap转换为String
     */
    public String convertIconToString(Bitmap icon) {
        // JPEG quality 20 keeps the upload small at the cost of detail. Base64.DEFAULT inserts
        // line breaks into the encoded string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /** 显示自定义Toast */
    public void showToastDialog(String message) {
        // A null or empty message shows nothing and leaves mToastDialog pointing at any earlier
        // dialog.
        if (!TextUtils.isEmpty(message)) {
            mToastDialog = MethodUtil.getInstance().showToast(mContext, message);
        }
    }
    
    /** 消失自定义Toast */
    public void dismissToastDialog() {
        // The dialog reference is kept after dismissing, so a later call with no new toast finds
        // it not showing and does nothing.
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }
    /**
     * @Func 根据编辑类型更新对应的文本
     */
    public void changeText(){
        // Only edit types 1, 4, 5 and 6 refresh a row, each from the matching value held by the
        // activity. Any other type, including 2 and 3, leaves all text unchanged.
        int changeType = mContext.getEditType();
        if(changeType==1){
            mTextViewNickName.setText(mContext.getNickName());
        }
        if(changeType==4){
            mTextViewSchool.setText(mContext.getSchool());
        }
        if(changeType==5){
            mTextViewColloge.setText(mContext.getDepName());
        }
        if(changeType==6){
            mTextViewMajor.setText(mContext.getMajor());
        }
    }
}
