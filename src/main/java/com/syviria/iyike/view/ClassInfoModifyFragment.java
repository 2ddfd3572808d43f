/*
 * Edits one class attribute, either the name or the invite password depending on the "type"
 * argument, and submits it to the server. getInstance attaches the argument bundle, initView reads
 * userID, classID, type and content from it and pre-fills the input, and the finish button checks
 * the text before calling ServerClassManager.modifyClassInfo with this fragment as listener. On
 * success the new value is written through MXRDBManager, and a message posted one second later
 * through MXRHandler notifies ClassDetailFragment and MyClassMainFragment and pops the back stack.
 * mDialog refers to the current loading, tip or confirm dialog, and each new dialog dismisses the
 * previous one first.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;

/**
 * @Description:修改班级信息界面，修改班级名称，邀请密码
 */
public class ClassInfoModifyFragment extends Fragment
					   implements View.OnClickListener, TextWatcher, ServerClassManager.IClassModifyServerListener {
	public final static String TAG = "FRAGMENT_TAG_CLASS_INFO_MODIFY";										 
	/**
	 * Message code posted after a successful modification; onMXRHandler acts only on this value.
	 */
	private final int HANDLE_MODIFY_CLASS_COMPLEMENT = 1; 													 
	private EditText mEditInfo = null;																		//修改班级信息输入框
	private Button mBtnDelInfo = null;																		//删除输入信息按钮
	private Dialog mDialog = null;																			//显示提示对话框
	private String mUserID = null;																			//用户ID
	private String mClassID = null;																			//班级ID
	/**
	 * Value the input started with; the back button compares the current text against it to decide
	 * whether to ask before discarding edits.
	 */
	private String mContent = null;																			//原始内容
	/**
	 * Overwritten from the "type" argument in initView; Bundle.getInt yields 0 if the key is
	 * absent, which matches neither modify type.
	 */
	private int mType = 1;																					//修改类型
	private ClassInfo mClsInfo = null;																		//班级信息
	private InputMethodManager mImm = null;																	//系统键盘管理器
	private Activity mContext = null;																		//Activity上下文
	private MXRHandler mHandler = null;																		//处理类
	
	/**
	 * @Description:获取修改班级信息的实例
	 */
	public static ClassInfoModifyFragment getInstance(Bundle bundle){
		ClassInfoModifyFragment frag = new ClassInfoModifyFragment();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before initView and on the UI thread, so its messages are handled on the main
		// looper where views can be touched.
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_edit_class, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * Keeps the keyboard in step with visibility when the fragment is hidden or shown by a
	 * transaction rather than recreated.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			hideSoftKeyBoard();
		}else{
			showSoftKeyBoard();
		}
	}

	@Override
	public void onDestroyView() {
		// The keyboard is hidden while the input still has a window token; clearing the handler
		// drops the delayed completion message so it cannot touch fragments after the view is
		// gone, and onModifyClsInfoCompleted then skips posting.
		hideSoftKeyBoard();
		dismissDialog();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * @Description:初始化View
	 */
	private void initView(View view){
		TextView txtTitleView = (TextView)view.findViewById(R.id.txt_modify_title);
		Button btnFinishEdit = (Button)view.findViewById(R.id.btn_edit_finish);
		Button btnBack = (Button)view.findViewById(R.id.btn_edt_back);
		mBtnDelInfo = (Button)view.findViewById(R.id.btn_del_info);
		mEditInfo = (EditText)view.findViewById(R.id.edt_modify_info);
		btnFinishEdit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mBtnDelInfo.setOnClickListener(this);
		mEditInfo.addTextChangedListener(this);
		// Expects the bundle passed to getInstance; it supplies the keys "userID", "classID",
		// "type" and "content".
		Bundle bundle = getArguments();
		mUserID = bundle.getString("userID");
		mClassID = bundle.getString("classID");
		mType = bundle.getInt("type");
		mContent = bundle.getString("content");
		// Any type other than the two constants leaves the title as the layout defines it.
		if(mType == MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME){
			txtTitleView.setText(R.string.cls_name);
		}else if(mType == MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW){
			txtTitleView.setText(R.string.invite_psw);
		}
		// The text watcher is attached before this call, so filling the original content also
		// fires onTextChanged and shows the delete button when the content is non-empty.
		mEditInfo.setText(mContent);
		showSoftKeyBoard();
	}
	
	/**
	 * @Description:显示消息提示界面
	 */
	private void showTipDialog(final int messageId){
		// Result callbacks call this too, so the dialog swap is posted to the UI thread whichever
		// thread calls it.
		mContext.runOnUiThread(new Runnable(){
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToast(mContext, getString(messageId));
			}
		});
	}
	
	/**
	 * @Description:显示等待框，不进入休眠状态
	 */
	private void showLoading(final int messageId){
		mContext.runOnUiThread(new Runnable(){
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(mContext, getString(messageId));
			}
		});
	}
	
	/**
	 * @Description:关闭提示框
	 */
	private void dismissDialog(){
		if((mDialog != null) && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	/**
	 * @Description:显示软键盘
	 */
	public void showSoftKeyBoard(){
		mEditInfo.setFocusable(true);
		mEditInfo.setFocusableInTouchMode(true);
		// Puts the cursor after the last character, e.g. at 5 for a five-character name.
		mEditInfo.setSelection(mEditInfo.getText().toString().length());
		if(!mEditInfo.hasFocus()){
			mEditInfo.requestFocus();
		}
		// The input method manager is fetched once and shared with hideSoftKeyBoard.
		if(mImm == null){
			mImm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mImm.showSoftInput(mEditInfo, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * @Description:隐藏软键盘
	 */
	private void hideSoftKeyBoard(){
		if(mImm == null){
			mImm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mImm.hideSoftInputFromWindow(mEditInfo.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_edt_back){
			// Only a changed text triggers the confirm dialog; confirming pops the back stack,
			// cancelling keeps the user editing. A null original content pops at once.
			if((mContent != null) && !mContent.equals(mEditInfo.getText().toString())){
				if((mDialog != null) && mDialog.isShowing()){
					mDialog.dismiss();
				}
				// Stored in mDialog so dismissDialog and onDestroyView also close this confirm
				// dialog.
				mDialog = new DialogCtrlView(mContext);
				((DialogCtrlView)mDialog).show();
				((DialogCtrlView)mDialog).setContent(R.string.ensure_give_up_modify);
				((DialogCtrlView)mDialog).setOnBtnClickListener(new IDialogCtrlListener() {
					public void onDialogBtnTrueClick() {
						getFragmentManager().popBackStack();
					}
					public void onDialogBtnCancelClick() {
						
					}
				});
			}else{
				getFragmentManager().popBackStack();
			}
		}else if(view.getId() == R.id.btn_edit_finish){
			// Empty text shows modify_info_nil and one character shows tip_word_limit; e.g. "A"
			// (length 1) is rejected and "AB" (length 2) is sent.
			String content = mEditInfo.getText().toString();
			if(!TextUtils.isEmpty(content)){
				if(mEditInfo.getText().length() >= 2){
					hideSoftKeyBoard();
					// The loading dialog stays up until the success or failure tip replaces it.
					showLoading(R.string.loading_modify);
					ServerClassManager.getInstance().modifyClassInfo(mUserID, mClassID, mType,
																 		 content, this);
				}else{
					showTipDialog(R.string.tip_word_limit);
				}
			}else{
				showTipDialog(R.string.modify_info_nil);
			}
		}else if(view.getId() == R.id.btn_del_info){
			mEditInfo.setText("");
			mBtnDelInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The delete button is visible only while the input holds at least one character.
		if(s.length() > 0){
			mBtnDelInfo.setVisibility(View.VISIBLE);
		}else{
			mBtnDelInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * @Description:处理相关界面事件
	 */
	private void onMXRHandler(Message msg){
		// Both fragments are expected to be registered under their tags; each receives the modify
		// type and the partial ClassInfo before this fragment leaves the back stack.
		if(msg.what == HANDLE_MODIFY_CLASS_COMPLEMENT){
			dismissDialog();
			ClassDetailFragment clsDetailFragment = (ClassDetailFragment)getFragmentManager()
																	.findFragmentByTag(ClassDetailFragment.TAG);
			MyClassMainFragment clsMainFragment = (MyClassMainFragment)getFragmentManager()
																	.findFragmentByTag(MyClassMainFragment.TAG);
			clsDetailFragment.onModifyCompleted(mType, mClsInfo);
			clsMainFragment.onModifyCompleted(mType, mClsInfo);
			getFragmentManager().popBackStack();
		}
	}

	
	@Override
	public void onModifyClsInfoCompleted() {
		if(mContext != null){
			if(isAdded()){
				showTipDialog(R.string.modify_completed);
			}
			// Holds only the class ID plus the one field selected by mType, taken from the current
			// input text.
			mClsInfo = new ClassInfo();
			mClsInfo.setClassID(mClassID);
			if(mType == MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME){
				mClsInfo.setClassName(mEditInfo.getText().toString());
			}else if(mType == MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW){
				mClsInfo.setInvitePsw(mEditInfo.getText().toString());
			}
			MXRDBManager.getInstance(mContext).modifyClsInfo(mUserID, mClassID, 
																   		  mType, mClsInfo);
			if(mHandler != null){
				mHandler.sendEmptyMessageDelayed(HANDLE_MODIFY_CLASS_COMPLEMENT,
											 				   1000L);
			}
		}
	}

	@Override
	public void onModifyClsInfoFailed(String errMsg) {
		// Failure only shows a tip; the fragment stays with the edited text so the user can retry.
		if(mContext != null && isAdded()){
			showTipDialog(R.string.modify_failed);
		}
	}
	
	/**
	 * @Description: 业务处理类，采用软引用防止内存泄漏
	 */
	private static class MXRHandler extends Handler{
		
		/**
		 * Resolved anew in every handleMessage; once the fragment has been collected, messages are
		 * dropped.
		 */
		private SoftReference<Fragment> mFragRef = null;
		private ClassInfoModifyFragment mFrag = null;
		
		public MXRHandler(Fragment frag){
			mFragRef = new SoftReference<Fragment>(frag);
		}
		
		/**
		 * @Description:处理班级业务信息
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cast is required because the reference is typed as Fragment; this handler is only
			// built with a ClassInfoModifyFragment.
			mFrag = (ClassInfoModifyFragment)mFragRef.get();
			if(mFrag != null){
				mFrag.onMXRHandler(msg);
			}
		}
		
	}

}
