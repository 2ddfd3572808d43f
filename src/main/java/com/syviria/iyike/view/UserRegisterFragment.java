/*
 * Drives the first registration screen, where the user picks a student or teacher account, fills
 * in identity, school and phone fields, and is then handed on to phone verification. Each input
 * has a TextWatcher that sets or clears one bit in mFilledFields, and after every edit the
 * register button is enabled only when those bits equal the mask for the current account type.
 * Tapping a role toggles which rows are shown, clears every input, and resets both the bits and
 * the mask. Pressing register checks lengths and the phone format, requests an SMS code through
 * SMSSDK, copies the entries into the host RegisterActivity and asks it to switch tabs.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.RegisterActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserRegisterFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener{
	
	/**
	 * Set in onAttach, where the cast means the fragment can only be attached to a
	 * RegisterActivity; any other activity throws ClassCastException.
	 */
	private RegisterActivity mContext = null;//获得父类activity
	/**
	 * Holds the last toast dialog so that showToastDialog can dismiss it before opening another.
	 */
	private Dialog mCurrentDialog = null;//dialog
	/**
	 * Time in milliseconds of the last accepted click; starting at 0 lets the first click always
	 * pass the 400 ms check.
	 */
	private long mCurrentTime = 0;//时间基数
	
	private Button mBtnRegister = null;//注册
	private Button mButtonBack = null;//返回
	
	private Pattern mPattern = null;//正则表达式
	
	/**
	 * Bitmask of the required inputs that currently hold text. Only
	 * TextChangedListener.onTextChanged changes it, apart from the resets to 0 on a role switch.
	 */
	private int mFilledFields = 0;//不为空的输入框的标志位
	private final int REAL_NAME = 0x1;							//真实姓名不为空
	private final int PHONE_NUMBER = 0x2;						//电话号码不为空
	private final int SCHOOL = 0x4;								//学校不为空
	private final int COLLEGE = 0x8;							//学院名称不为空
	private final int TEACHERLICENCE = 0x20;					//教师证编号
	/**
	 * Both the nickname and the major inputs report this bit, so either one can set it, and
	 * emptying either one clears it.
	 */
	private final int NICKNAEMORMAJOR = 0x10;//昵称或专业不为空
	/**
	 * Each input field owns one bit, and registration opens only when mFilledFields equals this mask
	 * exactly. Student mask is 0x1|0x2|0x4|0x8|0x10 = 0x1F (31); the teacher mask adds 0x20 to
	 * give 0x3F (63). This default matches mAccountType = 1.
	 */
	private int mRegisterEnabled = REAL_NAME | PHONE_NUMBER | SCHOOL | COLLEGE | NICKNAEMORMAJOR;//学生账号，教师账号
	
	private LinearLayout mNickNameLayout = null;//昵称
	private LinearLayout mTeacherNumberLayout = null;//教师编号
	private LinearLayout mMajorLayout = null;//此为学生账号专业
	private LinearLayout mChooseSchoolLayout = null;//学校选择，包含学校，学院
	
	private TextView mTvTeacherNumWarn = null;//教师编号
	private TextView mTvRealNameWarn = null;//真实姓名
	
	private TextView mTextViewStudent = null;//学生身份
	private ImageView mImageViewStudent = null;//学生图片
	private LinearLayout mLinearLayoutStudent = null;//我是学生
	private TextView mTextViewTeacher = null;//教师身份
	private ImageView mImageViewTeacher = null;//教师图片
	private LinearLayout mLinearLayoutTeacher = null;//我是老师
	private EditText mEditTextNickName = null;//昵称
	private EditText mEditTextRealName = null;//真实姓名
	private EditText mEditTextTeacherLicence = null;//教师编号
	private EditText mEditTextPhoneNum = null;//手机号
	
	private TextView mTextViewSchool = null;//学校
	private EditText mEditTextCollege = null;//院系名称
	private EditText mEditTextMajor = null;//专业名称
	//SmsSDK的key，Secret
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	
	/**
	 * Cleared as a whole on every role switch, and that includes the school TextView, so changing
	 * role also drops the chosen school.
	 */
	private List<TextView> mInputFields = null;//新建的list
	/**
	 * Chooses the validation rules in the register branch and is passed to the activity in
	 * setUserInfo.
	 */
	private int mAccountType = MXRConstant.ACCOUNT_TYPE_STUDENT;//注册账号类型(1:学生,2:老师)
	@Override
	public void onAttach(Activity activity) {
		mContext = (RegisterActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = null;
		// Without a container nothing is inflated and initView never runs, so all view fields stay
		// null.
		if(container == null){
			return null;
		}else{
			view = inflater.inflate(R.layout.fragment_register_layout, container, false);
			initView(view);
			setListener();
		}
		return view;
	}
	
	/**
	 * initial view
	 * @param view 界面
	 */
	private void initView(View view) {
		mNickNameLayout = (LinearLayout)view.findViewById(R.id.ll_register_nickname);
		mTeacherNumberLayout = (LinearLayout)view.findViewById(R.id.ll_register_teacher_number);
		mMajorLayout = (LinearLayout)view.findViewById(R.id.ll_register_major);
		mChooseSchoolLayout = (LinearLayout)view.findViewById(R.id.ll4_register_chooseschool);
		
		mTvTeacherNumWarn = (TextView)view.findViewById(R.id.tv_register_teacher_number_warning);
		mTvRealNameWarn = (TextView)view.findViewById(R.id.tv_register_realname_warning);
		
		mBtnRegister = (Button)view.findViewById(R.id.btn_register);
		mButtonBack = (Button)view.findViewById(R.id.btn_register_back);
		
		mTextViewStudent = (TextView)view.findViewById(R.id.tv_register_student);
		mImageViewStudent = (ImageView)view.findViewById(R.id.iv_register_student);
		mLinearLayoutStudent = (LinearLayout)view.findViewById(R.id.ll_register_student);
		
		mTextViewTeacher = (TextView)view.findViewById(R.id.tv_register_teacher);
		mImageViewTeacher = (ImageView)view.findViewById(R.id.iv_register_teacher);
		mLinearLayoutTeacher = (LinearLayout)view.findViewById(R.id.ll_register_teacher);
		
		mEditTextNickName = (EditText)view.findViewById(R.id.et_register_nickname);
		mEditTextRealName = (EditText)view.findViewById(R.id.et_register_realname);
		mEditTextTeacherLicence = (EditText)view.findViewById(R.id.et_register_teacher_number);
		mEditTextPhoneNum = (EditText)view.findViewById(R.id.et_register_phone_number);
		
		mTextViewSchool = (TextView)view.findViewById(R.id.tv_register_choose_school);
		mEditTextCollege = (EditText)view.findViewById(R.id.et_register_college_name);
		mEditTextMajor = (EditText)view.findViewById(R.id.et_register_major);
		
		// matches() needs the whole string to fit: 11 characters made of a 1, then one of 3, 5, 7
		// or 8, then nine digits. Any spaces or prefix make it fail.
		mPattern = Pattern.compile("1[3578][0-9]{9}");//设置正则表达式
		mInputFields = new ArrayList<TextView>();
		mInputFields.add(mEditTextCollege);//院系名称
		mInputFields.add(mEditTextMajor);//专业名称
		mInputFields.add(mTextViewSchool);//学校名称
		mInputFields.add(mEditTextPhoneNum);//手机号
		mInputFields.add(mEditTextTeacherLicence);//教师证编号
		mInputFields.add(mEditTextNickName);//昵称
		mInputFields.add(mEditTextRealName);//真实姓名
		// Initialises the SMS library with the host activity before setUserInfo asks it for a
		// verification code.
		SMSSDK.initSDK(mContext, APPKEY, APPSECRET);
	}
	
	/**
	 * set listener
	 */
	private void setListener() {
		mTextViewStudent.setOnClickListener(this);
		mTextViewTeacher.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		
		// The nickname and the major share one bit. After the student role is tapped the nickname
		// row is hidden, so the major sets the bit; in teacher mode the major row is hidden, so
		// the nickname sets it.
		mEditTextNickName.addTextChangedListener(new TextChangedListener(NICKNAEMORMAJOR));//昵称
		mEditTextRealName.addTextChangedListener(new TextChangedListener(REAL_NAME));//真实姓名
		mEditTextTeacherLicence.addTextChangedListener(new TextChangedListener(TEACHERLICENCE));//教师编号
		mEditTextPhoneNum.addTextChangedListener(new TextChangedListener(PHONE_NUMBER));//手机号
		mTextViewSchool.addTextChangedListener(new TextChangedListener(SCHOOL));//学校
		mEditTextCollege.addTextChangedListener(new TextChangedListener(COLLEGE));//院系名称	
		mEditTextMajor.addTextChangedListener(new TextChangedListener(NICKNAEMORMAJOR));//专业
		
		// Starts dimmed and disabled because no field holds text yet. From here on only
		// afterTextChanged changes this state.
		mBtnRegister.setAlpha(0.4f);
		mBtnRegister.setEnabled(false);
		mChooseSchoolLayout.setOnClickListener(this);
	}

	/**
	 * it monitors every click by user
	 * Clicks within 400 ms of the previous one are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - mCurrentTime < 400){
			return;
		}else{
			mCurrentTime = System.currentTimeMillis();
		}
		if(v == null){
			return;
		}
		switch (v.getId()) {
		case R.id.tv_register_student:
			mNickNameLayout.setVisibility(View.GONE);
			mTeacherNumberLayout.setVisibility(View.GONE);
			mMajorLayout.setVisibility(View.VISIBLE);
			mTvRealNameWarn.setText(getResources().getString(R.string.student_real_name_warning));
			mTvTeacherNumWarn.setVisibility(View.GONE);
			
			mTextViewStudent.setTextColor(getResources().getColor(R.color.blue));
			mTextViewTeacher.setTextColor(getResources().getColor(R.color.my_id_color));
			mImageViewStudent.setBackgroundResource(R.drawable.icon_student_press);
			mImageViewTeacher.setBackgroundResource(R.drawable.icon_teacher);
			mLinearLayoutStudent.setBackgroundResource(R.drawable.btn_register_bg);
			mLinearLayoutTeacher.setBackgroundResource(R.drawable.btn_register_bg_present);
			
			// Clearing the fields fires their watchers, which drop their bits. The reset below
			// then leaves mFilledFields at 0 whatever order the watchers ran in.
			setEditText(mInputFields);
			// Focus goes to the real name because the nickname row was just hidden.
			mEditTextRealName.requestFocus();
			/**初始化计数器，mAccountType*/
			mFilledFields = 0;
			mAccountType = MXRConstant.ACCOUNT_TYPE_STUDENT;
			// Set after the clear, so watchers fired by the clear compared against the previous
			// mask. With mFilledFields at 0 the button ends up disabled either way.
			mRegisterEnabled = REAL_NAME | PHONE_NUMBER | SCHOOL | COLLEGE | NICKNAEMORMAJOR;
			break;
		case R.id.tv_register_teacher:
			mNickNameLayout.setVisibility(View.VISIBLE);
			mTeacherNumberLayout.setVisibility(View.VISIBLE);
			mMajorLayout.setVisibility(View.GONE);
			mTvRealNameWarn.setText(getResources().getString(R.string.teacher_real_name_warning));
			mTvTeacherNumWarn.setVisibility(View.VISIBLE);
			
			mTextViewStudent.setTextColor(getResources().getColor(R.color.my_id_color));
			mTextViewTeacher.setTextColor(getResources().getColor(R.color.blue));
			mImageViewStudent.setBackgroundResource(R.drawable.icon_student);
			mImageViewTeacher.setBackgroundResource(R.drawable.icon_teacher_press);
			mLinearLayoutStudent.setBackgroundResource(R.drawable.btn_register_bg_present);
			mLinearLayoutTeacher.setBackgroundResource(R.drawable.btn_register_bg);
			
			// Reset before the clear here. The watchers fired by the clear then find each bit
			// already clear, and the guarded subtraction in onTextChanged keeps mFilledFields from
			// going below zero.
			mFilledFields = 0;
			mAccountType = MXRConstant.ACCOUNT_TYPE_TEACHER;
			setEditText(mInputFields);
			// Teacher mode starts at the nickname, the first field the register checks look at.
			mEditTextNickName.requestFocus();
			// All six bits are now needed (0x3F), so the teacher licence must also be non-empty
			// before the button enables.
			mRegisterEnabled = REAL_NAME | PHONE_NUMBER | SCHOOL | COLLEGE | TEACHERLICENCE |NICKNAEMORMAJOR;
			break;
			case R.id.ll4_register_chooseschool:
				mContext.setTab(4);//学校选择页面
				break;
		case R.id.btn_register:
			// Each check runs only if the earlier ones passed, so the user sees one message at a
			// time, for the first rule that fails.
			if(mAccountType == MXRConstant.ACCOUNT_TYPE_TEACHER){
				// length() counts UTF-16 chars; for example "ab" gives 2 and passes, while a
				// single character fails.
				if(getEditText(mEditTextNickName).length()<2){
					showToastDialog("\u6635\u79f0\u957f\u5ea6\u81f3\u5c11\u4e3a2\u4e2a\u5b57\u7b26");
					// getEditFocus empties the field. Its watcher then clears the field's bit,
					// which disables the register button until the user types again.
					getEditFocus(mEditTextNickName);
				}else if(getEditText(mEditTextNickName).length()>24){
					showToastDialog("\u6635\u79f0\u957f\u5ea6\u81f3\u591a\u4e3a24\u4e2a\u5b57\u7b26");
					getEditFocus(mEditTextNickName);
				}else if(getEditText(mEditTextRealName).length()<2){
					showToastDialog("\u59d3\u540d\u957f\u5ea6\u81f3\u5c11\u4e3a2\u4e2a\u5b57\u7b26");
					getEditFocus(mEditTextRealName);
				}else if(getEditText(mEditTextRealName).length()>24){
					showToastDialog("\u59d3\u540d\u957f\u5ea6\u81f3\u591a\u4e3a24\u4e2a\u5b57\u7b26");
					getEditFocus(mEditTextRealName);
				}else if(getEditText(mEditTextTeacherLicence).length()!=17){
					showToastDialog("\u6559\u5e08\u8bc1\u7f16\u53f7\u5e94\u4e3a17\u4f4d");
				}else if(!mPattern.matcher(getEditText(mEditTextPhoneNum)).matches() ){
					showToastDialog("\u624b\u673a\u683c\u5f0f\u4e0d\u6b63\u786e");
					getEditFocus(mEditTextPhoneNum);
				}else{
					setUserInfo();//保存这个用户信息
				}
			}else if(mAccountType == MXRConstant.ACCOUNT_TYPE_STUDENT){
				// Student accounts check only the name length and the phone format. School,
				// college and major only need to be non-empty, which the button being enabled
				// already required.
				if(getEditText(mEditTextRealName).length()<2){
					showToastDialog("\u59d3\u540d\u957f\u5ea6\u81f3\u5c11\u4e3a2\u4e2a\u5b57\u7b26");
					getEditFocus(mEditTextRealName);
				}else if(getEditText(mEditTextRealName).length()>24){
					showToastDialog("\u59d3\u540d\u957f\u5ea6\u81f3\u591a\u4e3a24\u4e2a\u5b57\u7b26");
					getEditFocus(mEditTextRealName);
				}else if(!mPattern.matcher(getEditText(mEditTextPhoneNum)).matches() ){
					showToastDialog("\u624b\u673a\u683c\u5f0f\u4e0d\u6b63\u786e");
					getEditFocus(mEditTextPhoneNum);
				}else{
					setUserInfo();//保存这个用户信息
				}
				
			}
			break;
		case R.id.btn_register_back:
			// Finishes the whole host activity instead of moving back one tab.
			getActivity().finish();
			break;
		default:
			break;
		}
				
	}
	
	/**
	 * show toast dialog.
	 * @param msg toast dialog 显示内容
	 */
	private void showToastDialog(String msg){
		// An empty or null message shows nothing and leaves any current dialog open.
		if(!TextUtils.isEmpty(msg)){
			dismissDialog();
			// The dialog comes from MethodUtil and is kept so that the next call can dismiss it.
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, msg);
		}
	}
	
	/**
	 * 关闭当前显示的dialog
	 */
	private void dismissDialog(){
		if(mCurrentDialog != null && mCurrentDialog.isShowing()){
			mCurrentDialog.dismiss();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//暂时无用
		v.getId();
	}
	
	//edittext请求焦点，并对其进行清空
	private void getEditFocus(EditText mEditText){
		// setText("") fires the field's TextWatcher, which clears that field's bit in
		// mFilledFields.
		mEditText.setText("");
		mEditText.requestFocus();
	}
	
	/**
	 * Links one input to one bit. onTextChanged updates mFilledFields, and afterTextChanged, which
	 * the framework calls after it, compares the result with mRegisterEnabled.
	 */
	class TextChangedListener implements TextWatcher{

		private int mType = 0;
		public TextChangedListener (int i) {
			this.mType = i;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// An exact equality test, not a subset test. For example, in teacher mode with
			// mFilledFields 0x1F and mask 0x3F the button stays disabled until the licence adds
			// 0x20.
			if(mFilledFields == mRegisterEnabled){//所需输入框均不为空，则激活注册按钮
				mBtnRegister.setEnabled(true);
				mBtnRegister.setAlpha(0.8f);
			}else{
				mBtnRegister.setEnabled(false);
				mBtnRegister.setAlpha(0.4f);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// mType is one of the six bit constants, given when setListener builds the watcher.
			switch(mType){
				case REAL_NAME:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= REAL_NAME;
					}else{
						// Subtracts only when the bit is set, so the value never goes below zero.
						// For example, with 0x1F, emptying the phone gives 0x1F - 0x2 = 0x1D,
						// which no longer equals the student mask.
						if((mFilledFields & REAL_NAME) == REAL_NAME){
							mFilledFields -= REAL_NAME;
						}
					}
					break;
				case PHONE_NUMBER:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= PHONE_NUMBER;
					}else{
						if((mFilledFields & PHONE_NUMBER) == PHONE_NUMBER){
							mFilledFields -= PHONE_NUMBER;
						}
					}
					break;
				case TEACHERLICENCE:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= TEACHERLICENCE;
					}else{
						if((mFilledFields & TEACHERLICENCE) == TEACHERLICENCE){
							mFilledFields -= TEACHERLICENCE;
						}
					}
					break;
				case NICKNAEMORMAJOR:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= NICKNAEMORMAJOR;
					}else{
						if((mFilledFields & NICKNAEMORMAJOR) == NICKNAEMORMAJOR){
							mFilledFields -= NICKNAEMORMAJOR;
						}
					}
					break;
				case SCHOOL:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= SCHOOL;
					}else{
						if((mFilledFields & SCHOOL) == SCHOOL){
							mFilledFields -= SCHOOL;
						}
					}
					break;
				case COLLEGE:
					if(!TextUtils.isEmpty(s)){
						mFilledFields |= COLLEGE;
					}else{
						if((mFilledFields & COLLEGE) == COLLEGE){
							mFilledFields -= COLLEGE;
						}
					}
					break;
			}
		}	
	}
	
	   /**
	    * remove text in edittext of student account
	    * @param list 要被删除的集合
	    */
		private void setEditText(List<TextView> list){
			// Fields that are already empty are skipped, so no watcher fires for them.
			for(TextView et : list){
				if(!TextUtils.isEmpty(et.getText().toString())){
					et.setText("");
				}
			}
		}
   
	   /**
	    * Setting the text fires the SCHOOL watcher. A non-empty name sets bit 0x4 and may enable
	    * the register button, and an empty one clears it.
	    */
	   public void setMySchool(String s){
		   mTextViewSchool.setText(s);
	   }

	    /**
	     * Shared by the validation checks and by the copy into the activity, so both see the same
	     * text.
	     */
	    private String getEditText(EditText et)
	    {
	        return et.getText().toString();
	    }
	    private void setUserInfo() {
	    		 //发送验证码到用户手机
	         SMSSDK.getVerificationCode("86", mEditTextPhoneNum.getText().toString());

			// Every field is copied whatever the role, including rows hidden for the current one.
			mContext.setPhoneNumber(getEditText(mEditTextPhoneNum));
	    	mContext.setAccountType(mAccountType);
			mContext.setNickName(getEditText(mEditTextNickName));
			mContext.setRealName(getEditText(mEditTextRealName));
			mContext.setTeachCertificate(getEditText(mEditTextTeacherLicence));
			mContext.setMajor(getEditText(mEditTextMajor));
			mContext.setDepName(getEditText(mEditTextCollege));

			mContext.setTab(2);//手机验证页面
			
		}
}
