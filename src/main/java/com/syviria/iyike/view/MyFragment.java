/*
 * Shows the signed-in user's profile screen inside MainManageActivity. initView finds every row,
 * text view and avatar control, loads the avatar and the stored User from MXRDBManager, and hides
 * teacher-only rows for student accounts. onClick drops taps that come less than 400 ms apart. It
 * opens AccountEditActivity with editType and fragmentType extras for the profile rows, or starts
 * gallery and camera pickers whose results go to the host activity. A new avatar reaches
 * changeAvatarImage, which shows it, saves it to AVATAR_PATH, flags the application and uploads it
 * as Base64 JPEG on a worker thread. refreshData rereads the database after edits and needs
 * initView to have run first.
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
import com.syviria.iyike.activity.MainManageActivity;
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

/**
 * 功能描述：包含头像，昵称，真名，密码，学校名称，学院名称，专业名称
 */
public class MyFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity, set in onAttach; attaching to any other activity type throws
	 * ClassCastException there.
	 */
	private MainManageActivity mContext = null;
	/**
	 * Time in milliseconds of the last accepted click, used by onClick to drop repeated taps.
	 */
	private long mCurrentTime = 0;
	/**
	 * Last dialog returned by showToastDialog, kept so dismissToastDialog can close it.
	 */
	private Dialog mToastDialog = null;
	
	//------------- 个人信息编辑界面 ---------//
	private LinearLayout mLinearLayoutNickName = null;	//设置昵称
	private LinearLayout mLinearLayoutName = null;		//设置真名
	private LinearLayout mLinearLayoutPassword = null;	//设置密码
	private LinearLayout mLinearLayoutPhoneNumber = null;      //电话号码
	private LinearLayout mLinearLayoutLicenceNumber = null;    //教师资格证号
	private LinearLayout mLinearLayoutSchool = null;      //学校名称
	private LinearLayout mLinearLayoutColloge = null;      //学院名称
	private LinearLayout mLinearLayoutMajor = null;		//专业名称
	private Button mButtonSetting;
	
	//修改用户头像
	private View mParentAvatarView;
	
	private TextView mTextViewNickName = null;      //昵称
	private TextView mTextViewName = null;      //真名
	private TextView mTextViewPhoneNumber = null;      //电话号码
	private TextView mTextViewLicenceNumber = null;    //教师资格证号
	private TextView mTextViewSchool = null;      //学校名称
	private TextView mTextViewColloge = null;      //学院名称
	private TextView mTextViewMajor = null;      //专业名称

	private Button mButtonEditAccountBack;
	
	private ImageView mImageView = null;
	private ImageView mScreenBlack = null;      //透明界面
	/**
	 * Target file for the camera's picture, built in initView from PHOTO_TAKE_NAME; constructing
	 * the File object writes nothing to disk.
	 */
	private File mCurrentPhotoFile = null;
	/**
	 * Assigned in initView; refreshData reads it, so refreshData must not run before the view has
	 * been created.
	 */
	private MXRDBManager mDbManager = null;
	
	private Button mButtonCamera;
	private Button mButtonGrally;
	private Button mButtonCancle;
	
	private TextView mTextViewLine1;
	private TextView mTextViewLine2;
	private TextView mTextViewLine3;
	
	/**
	 * Passed to startActivityForResult on the host activity, so results arrive at the host's
	 * onActivityResult carrying code 1 for the camera or 2 for the gallery.
	 */
	private final int REQUEST_CODE_FOR_CAMERA = 1;
	private final int REQUEST_CODE_FOR_GALLERY = 2;
	
	/**
	 * Image loader shared through MXRApplication; initView sets the head drawable as both its
	 * loading and its failure image.
	 */
	private FinalBitmap mFinalBitmap = null;
	
	@Override
	public void onAttach(Activity activity) {
		mContext = (MainManageActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Without a container no view is built, initView never runs and every view field stays
		// null.
		if(null == container)
			return view;
		
		view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * @category 初始化view
	 */
	private void initView(View rootView) {
		//----记录一些布局的下划线----//
		mTextViewLine1 = (TextView) rootView.findViewById(R.id.tv1_horizontal_line);
		mTextViewLine2 = (TextView) rootView.findViewById(R.id.tv2_horizontal_line);
		mTextViewLine3 = (TextView) rootView.findViewById(R.id.tv3_horizontal_line);
		
		mButtonSetting = (Button) rootView.findViewById(R.id.btn_teacher_setting);
		
		mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
		
		mParentAvatarView = rootView.findViewById(R.id.ll_parent_avatar);
		
		mLinearLayoutNickName = (LinearLayout) rootView.findViewById(R.id.ll_edit_nickname);
		mLinearLayoutName = (LinearLayout) rootView.findViewById(R.id.ll_edit_realname);
		mLinearLayoutPassword = (LinearLayout) rootView.findViewById(R.id.ll_edit_password);
		mLinearLayoutPhoneNumber = (LinearLayout) rootView.findViewById(R.id.ll_edit_phonenumber);
		mLinearLayoutLicenceNumber = (LinearLayout) rootView.findViewById(R.id.ll_edit_licencenumber);
		mLinearLayoutSchool = (LinearLayout) rootView.findViewById(R.id.ll_edit_school);
		mLinearLayoutColloge = (LinearLayout) rootView.findViewById(R.id.ll_edit_colloge);
		mLinearLayoutMajor = (LinearLayout) rootView.findViewById(R.id.ll_edit_major);
		
		//修改数据都显示的界面
		mTextViewNickName = (TextView) rootView.findViewById(R.id.tv_edit_nickname);
		mTextViewName = (TextView) rootView.findViewById(R.id.tv_edit_myname);
		mTextViewPhoneNumber = (TextView) rootView.findViewById(R.id.tv_edit_myphonenumber);
		mTextViewLicenceNumber = (TextView) rootView.findViewById(R.id.tv_edit_mylicence_number);
		mTextViewSchool = (TextView) rootView.findViewById(R.id.tv_edit_myschool);
		mTextViewColloge = (TextView) rootView.findViewById(R.id.tv_edit_mycolloge);
		mTextViewMajor = (TextView) rootView.findViewById(R.id.tv_edit_mymajor);
		
		mButtonEditAccountBack = (Button) rootView.findViewById(R.id.btn_edituserinfo_back);
		mImageView = (ImageView) rootView.findViewById(R.id.editinfo_img);
		mScreenBlack = (ImageView) rootView.findViewById(R.id.iv_screen_background);
		
		mButtonCamera = (Button) rootView.findViewById(R.id.btn_camera_get);
		mButtonGrally = (Button) rootView.findViewById(R.id.btn_gallery_get);
		mButtonCancle = (Button) rootView.findViewById(R.id.btn_cancel);
		
		mButtonEditAccountBack = (Button) rootView.findViewById(R.id.btn_edituserinfo_back);
		
		//----初始化FinalBitmap模块----//
		mFinalBitmap = ((MXRApplication)mContext.getApplication()).getFinalBitmap();
		mFinalBitmap.configLoadingImage(R.drawable.head);
		mFinalBitmap.configLoadfailImage(R.drawable.head);
		
		
		//-----------这里进行头像图片的缓存问题------//
		if (!((MXRApplication)mContext.
				getApplication()).isUserAvatarChanged()) {
			// While the application flag says the avatar is unchanged, it is loaded by URL. Once
			// changeAvatarImage sets the flag, the else branch decodes the copy it saved to
			// AVATAR_PATH instead.
			changeUserAvatar();
		}else{
			//头像已经修改了，那么直接从本地取出来就可以了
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
		
		// User fields are filled only when a stored user exists; otherwise the layout's default
		// text stays.
		mDbManager = MXRDBManager.getInstance(mContext);
		User user = mDbManager.getUserIfExist();
		if(null != user){
			setUserInfo(user);
		}
		
		// Student accounts lose the nickname and licence rows with their first two separators and
		// gain the major row and third separator; other account types keep the layout as inflated.
		if (mDbManager.getLoginAccountType() == MXRConstant.ACCOUNT_TYPE_STUDENT) {
			mLinearLayoutNickName.setVisibility(View.GONE);
			mLinearLayoutLicenceNumber.setVisibility(View.GONE);
			mTextViewLine1.setVisibility(View.GONE);
			mTextViewLine2.setVisibility(View.GONE);
			mLinearLayoutMajor.setVisibility(View.VISIBLE);
			mTextViewLine3.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 更新头像，主要是根据网络的状态来决定
	 */
	public void changeUserAvatar(){
		// The avatar URL comes from the database, and any non-null result from checkNetwork is
		// treated as being online.
		String imgPath = MXRDBManager.getInstance(mContext).getLoginUsrAvatar();
		if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
			//存在网络,清除缓存后重新加载
			if (!TextUtils.isEmpty(imgPath)) {
				mFinalBitmap.clearCache(imgPath);
				mImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.head);
						mFinalBitmap.display(mImageView, imgPath,bitmap,bitmap);
					}
				}, 100);
			}
		}else {
			//不存在网络
			if(!TextUtils.isEmpty(imgPath)){
				// Offline with a URL, FinalBitmap is asked to display it without clearing its
				// cache first.
				mFinalBitmap.display(mImageView, imgPath);
			}else {
				//直接加软件自带的图片
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.head));
			}
		}
	}
	
	
	/**
	 * 显示用户的信息
	 */
	private void setUserInfo(User user){
		mTextViewNickName.setText(user.getNickName());
		mTextViewName.setText(user.getRealName());
		// The phone number row shows the user's account value.
		mTextViewPhoneNumber.setText(user.getAccount());
		mTextViewLicenceNumber.setText(user.getTeachCertificate());
		mTextViewSchool.setText(user.getSchoolName());
		mTextViewColloge.setText(user.getDepName());
		mTextViewMajor.setText(user.getMajorName());
	}

	@Override
	public void onClick(View v) {
		// A click within 400 ms of the last accepted one is ignored and does not move
		// mCurrentTime. With a click accepted at 1000, one at 1300 is dropped and one at 1450 is
		// accepted.
		if (System.currentTimeMillis() - mCurrentTime < 400)
			return;
		mCurrentTime = System.currentTimeMillis();
		if (v == null)
			return;
		Intent intent = null;
		Intent settingIntent = null;
		// The first switch handles the avatar, back and chooser buttons. Every other id, including
		// the settings button and the profile rows, gets a fresh AccountEditActivity intent for
		// the second switch.
		switch (v.getId()) {
		case R.id.editinfo_img:
			// 点击修改头像选择类型
			mContext.showAddAvatarAppearAni();
			break;
		case R.id.btn_edituserinfo_back:
			getActivity().finish();
			break;
		case R.id.btn_gallery_get:
			//图库获取图片
			showAddAvatarDisappearAni();
			try {
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.setType("image/*");
				// Started on the host activity, so the picked image comes back to that activity's
				// onActivityResult, not to this fragment.
				mContext.startActivityForResult(pickIntent,REQUEST_CODE_FOR_GALLERY);
			} catch (ActivityNotFoundException e) {
				// If no app handles the request, only a log line is written and the panel stays
				// hidden.
				Log.e("Iyike", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			break;
		case R.id.btn_camera_get:
			//照相获取图片
			showAddAvatarDisappearAni();
			try {
				//调用相机拍照
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera app to write the full picture to mCurrentPhotoFile.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				mContext.startActivityForResult(captureIntent,REQUEST_CODE_FOR_CAMERA);
			} catch (ActivityNotFoundException e) {
				Log.e("Iyike", "IMAGE_CAPTURE ActivityNotFoundException error");
			}
			break;
		case R.id.btn_cancel:
			showAddAvatarDisappearAni();
			break;
		default:
			intent = new Intent(mContext,AccountEditActivity.class);
			break;
		}

		// Each profile row sends fragmentType and, except for the password row, an editType;
		// nickname, school, college and major also send the shown text as msg. Real name and
		// licence number share fragmentType 8 and differ only by editType.
		switch (v.getId()) {
		//-------以下是界面切换设置模块-------//
		case R.id.btn_teacher_setting:
			settingIntent = new Intent(mContext, SettingActivity.class);
			startActivity(settingIntent);
			break;
		//-------------------以下是个人信息模块---------//
		case R.id.ll_edit_nickname:
			intent.putExtra("msg", mTextViewNickName.getText().toString());
			intent.putExtra("editType", 1);
			intent.putExtra("fragmentType", 2);
			startActivity(intent);
			break;
		case R.id.ll_edit_realname:
			intent.putExtra("fragmentType", 8);
			intent.putExtra("editType", 2);
			startActivity(intent);
			break;
		case R.id.ll_edit_password:
			intent.putExtra("fragmentType", 3);
			startActivity(intent);
			break;
		case R.id.ll_edit_licencenumber:
			intent.putExtra("editType", 3);
			intent.putExtra("fragmentType", 8);
			startActivity(intent);
			break;
		case R.id.ll_edit_school:
			intent.putExtra("editType", 4);
			intent.putExtra("fragmentType", 4);
			intent.putExtra("msg", mTextViewSchool.getText().toString());
			startActivity(intent);
			break;
		case R.id.ll_edit_colloge:
			intent.putExtra("editType", 5);
			intent.putExtra("fragmentType", 2);
			intent.putExtra("msg", mTextViewColloge.getText().toString());
			startActivity(intent);
			break;
		case R.id.ll_edit_major:
			intent.putExtra("msg", mTextViewMajor.getText().toString());
			intent.putExtra("editType", 6);
			intent.putExtra("fragmentType", 2);
			startActivity(intent);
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
	 * 显示上传头像选择方式动画
	 */
	public void showAddAvatarAppearAni(){
		mParentAvatarView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		mParentAvatarView.startAnimation(AnimationUtils.loadAnimation(
				mContext, R.anim.push_bottom_in));
	}
	
	/**
	 * 隐藏上传头像选择方式动画
	 */
	private void showAddAvatarDisappearAni(){
		// Stops any slide-in still running before the panel and background are set to GONE.
		mParentAvatarView.clearAnimation();
		mParentAvatarView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}
	
	
	//---------------------动态更改系统头像，先进行压缩绘图再进行上传---------------------------//
	public String getRealPathFromURI(Activity context,Uri contentUri) { 
		// Returns the DATA column of the first row for the URI. Returns null when the URI or
		// cursor is null, the column is missing or there are no rows. managedQuery ties the cursor
		// to the given activity's lifecycle.
		String result = null;
		if (contentUri != null) {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATA };
			Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index != -1 && cursor.moveToFirst()) {
					result = cursor.getString(column_index);
				}
			}
		}
		return result; 
	}
	
	/**
	 * 处理显示动态更改头像等操作
	 */
	public void changeAvatarImage(Bitmap bitmap){
		// A null bitmap changes nothing: no display, no flags, no saved file and no upload.
		if (bitmap != null) {
			// 缓存用户头像数据
			mImageView.setImageBitmap(bitmap);
			// 设置一下全局的状态，为的是判断是否进行了头像的网络判断
			((MXRApplication) mContext.getApplication())
					.setResetUserAvatar(true);
			((MXRApplication) mContext.getApplication())
					.setUserAvatarChanged(true);

			// 这里进行修改了头像，后写入本地文件
			ARUtil.getInstance().savePicture(MXRConstant.AVATAR_PATH,
					bitmap);

			// The upload runs off the main thread and never touches views. The returned avatar
			// path is stored when the back code is 0 and it differs from the stored one.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The user id is read on the worker thread just before the upload; the request
					// array holds the id and then the Base64 string from convertIconToString.
					String id = MXRDBManager.getInstance(mContext)
							.getLoginUserID();
					// 先得到id 然后再上传头像
					User user = ConnectServer.getInstance()
							.uploadUserImage(
									new String[] {
											id,
											convertIconToString(bitmap) });
					// A null reply or a non-zero back code leaves the stored avatar path
					// untouched, while the local file and application flags set above stay either
					// way.
					if (null != user) {
						if (user.getUserBackCode() == 0) {
							//写入服务器返回的新头像路径
							MXRDBManager manager= MXRDBManager.getInstance(mContext);
							if (!TextUtils.equals(manager
									.getLoginUsrAvatar(), user.getAvatar())) {
								manager.updateUserImagePath(user
										.getAvatar());
							}
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 将头像压缩后转为Base64字符串
	 */
	public String convertIconToString(Bitmap bitmap)
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();    
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);// 质量压缩为20，把压缩后的数据存放到baos中
	    // DEFAULT flags wrap the Base64 output with line breaks, so the string sent to the server
	    // spans several lines.
	    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	
	}
	
	/**
	 * 显示Toast显示异常信息
	 */
	public void showToastDialog(String msg){
		// A null or empty message shows nothing and keeps the previous dialog reference.
		if (!TextUtils.isEmpty(msg)) {
			mToastDialog = MethodUtil.getInstance().showToast(mContext, msg);
		}
	}
	
	/**
	 * 销毁Toast
	 */
	public void dismissToastDialog(){
		// Does nothing when no dialog was shown or when the last one is already closed.
		if (null != mToastDialog) {
			if (mToastDialog.isShowing()) {
				mToastDialog.dismiss();
			}
		}
	}
	
	/**
	 * @category 刷新数据
	 */
	public void refreshData(){
		//从数据库中更新数据
		User user = mDbManager.getUserIfExist();
		// Keeps the current text when the database has no user.
		if (user != null) {
			setUserInfo(user);
		}
	}
}
