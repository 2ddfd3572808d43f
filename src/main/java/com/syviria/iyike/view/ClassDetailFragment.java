/*
 * Shows one class's details (name, attached books, member count, invite code) for the logged-in
 * user and lets the user edit them, open the member list, or remove the class. initView fills the
 * views from the local database first, and only when a cached row exists asks ServerClassManager
 * for fresh data. onGetClsInfoCompleted then refreshes the views and writes the result back to the
 * database. Server callbacks switch to the UI thread through runOnUiThread. Removal runs as a
 * chain: confirm dialog, removeClass, onRemoveClsCompleted, a one-second delayed message to
 * MXRHandler, and finally onMXRHandler, which notifies MyClassMainFragment and pops the back
 * stack.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookChoice;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRDebug;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Acts as the click handler for every row and the back button, and as the listener for both the
 * class-info and remove-class server requests.
 */
public class ClassDetailFragment extends Fragment implements View.OnClickListener,
															 ServerClassManager.IClassInfoServerListener,ServerClassManager.IRemoveClassServerListener {

	public static final String TAG = "FRAGMENT_TAG_CLASS_DETAIL";
	
	/**
	 * Message code posted after a successful removal, handled in onMXRHandler.
	 */
	private final int HANDLE_REMOVE_CLASS_COMPLEMENT = 1;

	/** 更改班级名称 */
	private RelativeLayout mRLSetCls;
	/** 隶属于 */
	private RelativeLayout mRLBelongBook;
	/** 班级成员 */
	private RelativeLayout mRLClsMember;
	/** 邀请码 */
	private RelativeLayout mRLInvitePsw;
	/** 解散班级 */
	private RelativeLayout mRLRemoveCls;

	private TextView mTxtSetClsName = null;
	private TextView mTxtBelongBook = null;
	private TextView mTxtClsMember = null;
	private TextView mTxtInvitePsw = null;

	/**
	 * Current tip or loading dialog; each new one dismisses the previous one first, so at most one
	 * is tracked.
	 */
	private Dialog mDialog = null;

	/**
	 * Confirmation dialog for removing the class, kept so dismissDialog can close it too.
	 */
	private DialogCtrlView dialogCtrlView = null;

	private String mUserID = null;		//学生账号id
	private String mClassID = null;		//班级id
	/**
	 * Books attached to the class; replaced by server results or by onModifyCompleted, and used to
	 * build the preselected list for the book screen.
	 */
	private ArrayList<Book> mBookList = null;		//书列表
	
	/**
	 * Set in onAttach, which runs before onCreateView, so it is available to initView for database
	 * access.
	 */
	private Activity mContext = null;
	/**
	 * Created per view and cleared in onDestroyView, so a delayed removal message can't reach a
	 * destroyed view.
	 */
	private MXRHandler mHandler = null;
	
	/**
	 * The bundle must carry a "classID" string, because initView reads it.
	 */
	public static ClassDetailFragment getInstance(Bundle bundle)
	{
		ClassDetailFragment classDetailFragment = new ClassDetailFragment();
		classDetailFragment.setArguments(bundle);
		
		return classDetailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_class_detail, container,
				false);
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

	private void initView(View view) {
		mRLSetCls = (RelativeLayout) view.findViewById(R.id.rl_cls_name);
		mRLBelongBook = (RelativeLayout) view.findViewById(R.id.rl_belong_book);
		mRLClsMember = (RelativeLayout) view.findViewById(R.id.rl_cls_member);
		mRLInvitePsw = (RelativeLayout) view.findViewById(R.id.rl_invite_psw);
		mRLRemoveCls = (RelativeLayout) view.findViewById(R.id.rl_remove_cls);
		Button btnBack = (Button) view.findViewById(R.id.btn_cls_detail_back);
		mTxtSetClsName = (TextView) view.findViewById(R.id.txt_show_set_name);
		mTxtBelongBook = (TextView) view.findViewById(R.id.txt_show_choosed_book);
		mTxtClsMember = (TextView) view.findViewById(R.id.txt_show_member_number);
		mTxtInvitePsw = (TextView) view.findViewById(R.id.txt_invite_psw);

		mRLSetCls.setOnClickListener(this);
		mRLBelongBook.setOnClickListener(this);
		mRLClsMember.setOnClickListener(this);
		mRLInvitePsw.setOnClickListener(this);
		mRLRemoveCls.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
		mClassID = getArguments().getString("classID");
		
		// When no cached row exists, the server is not queried and the views keep their layout
		// defaults.
		ClassInfo classInfo = MXRDBManager.getInstance(mContext).getClsInfo(mUserID, mClassID);
		
		if(classInfo!=null){
			mBookList = classInfo.getBookList();
			mTxtSetClsName.setText(classInfo.getClassName());
			String belongBookNames = getBookNames(mBookList);
			mTxtBelongBook.setText(belongBookNames);
			mTxtInvitePsw.setText(classInfo.getInvitePsw());
			// onClick parses the member count back out of this text, so the people_num format must
			// start with the number.
			mTxtClsMember.setText(String.format(getString(R.string.people_num), classInfo.getClassMemberNum()));
			// 调用接口获取班级详细信息
			ServerClassManager.getInstance().getClassInfo(mUserID, mClassID, this);
		}
	}

	/** 拼接书名，以顿号分隔 */
	private String getBookNames(ArrayList<Book> bookList) {
		// Joins the names with "、", for example A, B, C gives "A、B、C"; a null or empty list gives
		// "".
		String txtBelongbook = "";
		if (bookList != null) {
			for (int i = 0; i < bookList.size(); i++) {
				if (i != 0)
					txtBelongbook += "、" + bookList.get(i).getBookName();
				else
					txtBelongbook = bookList.get(i).getBookName();

			}
			return txtBelongbook;
		}
		return txtBelongbook;
	}

	/** 提示对话框提示 */
	private void showTipDialog(final int resId) {
		// Posted to the UI thread because server callbacks call this; any open dialog is dismissed
		// before the new one is shown.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance()
									.showToast(mContext, getString(resId));
			}
		});
	}

	/** 加载提示对话框 */
	private void showLoading(final int resId)
	{
		// Same as showTipDialog but uses showToastNoSleep; during removal this loading tip stays
		// until onMXRHandler dismisses it.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(mContext, getString(resId));
			}
		});
	}
	
	/** 关闭对话框 */
	private void dismissDialog()
	{
		// Each reference is cleared only if its dialog was still showing.
		if(mDialog!=null&&mDialog.isShowing())
		{
			mDialog.dismiss();
			mDialog = null;
		}
		
		if(dialogCtrlView!=null&&dialogCtrlView.isShowing())
		{
			dialogCtrlView.dismiss();
			dialogCtrlView = null;
		}
	}
	/** 跳转到修改班级信息页面 */
	private void goToModifyFragment(int type, String content) {
		Bundle bundle = new Bundle();
		bundle.putString("userID", mUserID);
		bundle.putString("classID", mClassID);
		bundle.putInt("type", type);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The book screen gets copies of the current books, each marked as chosen, and ignores
		// content.
		if (type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_BOOK) { // 隶属于书籍
			BookBelongFragment bookBelongFragment = BookBelongFragment.getInstance(bundle);
			
			ArrayList<BookChoice> bookChoosedList = new ArrayList<BookChoice>();
			
			if(mBookList!=null)
			{
				for(int i=0;i<mBookList.size();i++)
				{
					BookChoice bookChoice = new BookChoice();
					bookChoice.copy(mBookList.get(i));
					bookChoice.setChoosed(true);//表示已经选中
					bookChoosedList.add(bookChoice);
				}
			}
			bookBelongFragment.setChoosedList(bookChoosedList);
			ft.add(R.id.content, bookBelongFragment,
					BookBelongFragment.TAG);
		} else {
			// Name and invite-code edits receive the current text as the starting value.
			bundle.putString("content", content);
			ClassInfoModifyFragment clsModifyFragment = ClassInfoModifyFragment.getInstance(bundle);
			ft.add(R.id.content, clsModifyFragment,
					ClassInfoModifyFragment.TAG);
		}
		// Adding on top and hiding this fragment, recorded on the back stack, lets Back bring this
		// screen back with its state.
		ft.addToBackStack(null);
		ft.hide(this);
		ft.commit();
	}

	@Override
	public void onDestroyView() {
		dismissDialog();
		if(mHandler!=null)
		{
			// Dropping pending messages stops the removal message from popping the back stack
			// after the view is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		super.onDestroyView();
	}
	
	
	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.btn_cls_detail_back){
			
			getFragmentManager().popBackStack();
			
		}else if (view.getId() == R.id.rl_cls_name) { // 更改班级名称
			
			goToModifyFragment(MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME, mTxtSetClsName.getText().toString());
			
		} else if (view.getId() == R.id.rl_invite_psw ) { // 修改邀请码
			
			goToModifyFragment(MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW,mTxtInvitePsw.getText().toString());
			
		} else if (view.getId() == R.id.rl_belong_book) { // 隶属于书籍
			
			goToModifyFragment(MXRConstant.CLASS_MODIFY_TYPE_CLASS_BOOK, null);
			
		} else if (view.getId() == R.id.rl_cls_member) { // 班级成员

			String txtMember = mTxtClsMember.getText().toString();
			// For example "3人" gives lastIndexOf 1, substring "3", and memberNum 3.
			int memberNum = Integer.parseInt(txtMember.substring(0,txtMember.lastIndexOf("人")));
			if (memberNum > 0) { // 有成员
				
				Bundle bundle = new Bundle();
				bundle.putString("userID", mUserID);
				bundle.putString("classID", mClassID);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ClassMemberFragment clsMemberFragment = ClassMemberFragment.getInstance(bundle);
				ft.add(R.id.content, clsMemberFragment,
						ClassMemberFragment.TAG);
				ft.addToBackStack(null);
				ft.hide(this);
				ft.commit();
				
			} else {
				
				showTipDialog(R.string.no_cls_member);
				
			}
		} else if (view.getId() == R.id.rl_remove_cls) { // 撤消班级
			
			// Any tip is closed but its reference is kept; the new confirmation dialog replaces
			// dialogCtrlView.
			if(mDialog!=null&&mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			
			dialogCtrlView = new DialogCtrlView(mContext);
			dialogCtrlView.show();
			dialogCtrlView.setContent(R.string.tip_remove_class);
			dialogCtrlView.setOnBtnClickListener(new IDialogCtrlListener() {
				
				@Override
				public void onDialogBtnTrueClick() {
					// The loading tip stays up until the server answers through
					// onRemoveClsCompleted or onRemoveClsFailed.
					showLoading(R.string.loading_remove_class);
					ServerClassManager.getInstance().removeClass(mUserID, mClassID,ClassDetailFragment.this);
				}
				
				@Override
				public void onDialogBtnCancelClick() {
				}
			});
		}
	}
	
	@Override
	public void onGetClsInfoCompleted(final ClassInfo clsInfo) {
		if(mContext!=null)
		{
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// Skips the update if the response is empty or the views were never bound.
					if(clsInfo==null||mTxtSetClsName==null
							||mTxtBelongBook==null||mTxtInvitePsw==null||
							mTxtClsMember==null){
						return;
					}				
					mTxtSetClsName.setText(clsInfo.getClassName());
					mBookList = clsInfo.getBookList();
					String belongBookNames = getBookNames(mBookList);
					mTxtBelongBook.setText(belongBookNames);
					mTxtInvitePsw.setText(clsInfo.getInvitePsw());
					// getString needs the fragment to be attached, so the member count is set only
					// while isAdded().
					if(isAdded()){
						mTxtClsMember.setText(String.format(getString(R.string.people_num), clsInfo.getClassMemberNum()));
					}
					MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
					
					// Updates the cached row if it exists, otherwise inserts it, so later visits
					// start from the server's data.
					boolean isClsExist = dbManager.isClsExist(mClassID, mUserID);
					if(isClsExist)
					{
						dbManager.updateClass(clsInfo, mUserID);
					}else {
						dbManager.addClass(clsInfo, mUserID);
					}
					// The saved choices are plain copies; unlike goToModifyFragment, setChoosed is
					// not called here.
					ArrayList<BookChoice> choosedBookList = new ArrayList<BookChoice>();
					
					for(Book book : mBookList)
					{
						BookChoice bookChoice = new BookChoice();
						bookChoice.copy(book);
						choosedBookList.add(bookChoice);
					}
					
					dbManager.saveChoosedBooks(choosedBookList, mClassID);
				}
			});
		}
	}
	
	@Override
	public void onGetClsInfoFailed(String errMsg) {
		if(mContext!=null)
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MXRDebug.logE("--- Cls Info Failed---");
				}
			});
		}
	}

	/** 班级信息修改完成后刷新界面 */
	public void onModifyCompleted(int type, ClassInfo clsInfo) {
		// Called by the edit screens; only the field named by type is refreshed, and a null
		// clsInfo changes nothing.
		if(clsInfo!=null)
		{
			if(type==MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME)
			{
				mTxtSetClsName.setText(clsInfo.getClassName());
			}else if (type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW) {
				mTxtInvitePsw.setText(clsInfo.getInvitePsw());
			}else if(type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_BOOK)
			{
				mBookList = clsInfo.getBookList();
				String belongBookNames = getBookNames(mBookList);
				mTxtBelongBook.setText(belongBookNames);
			}
		}
	}

	@Override
	public void onRemoveClsCompleted() {
		
		// A detached fragment ignores the result, so neither the tip nor the database removal
		// happens.
		if(mContext!=null&&isAdded())
		{
			showTipDialog(R.string.remove_cls_completed);
			//删除完成，将其从数据库中移除
			MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
			dbManager.removeClass(mUserID, mClassID);
			
			if(mHandler!=null)
			{
				// The one-second delay lets the completion tip show before the screen is left.
				mHandler.sendEmptyMessageDelayed(HANDLE_REMOVE_CLASS_COMPLEMENT, 1000);
			}
		}
	}

	@Override
	public void onRemoveClsFailed(String errMsg) {
		
		if(mContext!=null&&isAdded())
		{
			showTipDialog(R.string.remove_cls_failed);
		}
	}

	/** 移除班级成员后更新成员人数 */
	public void onRemoveClsMemberCompleted(String classID,int memberNum) {
		// The text changes only while attached, but the stored member count is updated whenever a
		// context exists.
		if(mContext!=null)
		{
			if(mTxtClsMember!=null&&isAdded())
				mTxtClsMember.setText(String.format(getString(R.string.people_num), memberNum));
			
			MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
			dbManager.updateClassMemberNum(classID, mUserID, memberNum);
		}
	}
	
	/** 静态内部类 */
	private static class MXRHandler extends Handler{
		
		/**
		 * A soft reference, so a queued message does not keep the fragment strongly reachable.
		 */
		private SoftReference<ClassDetailFragment> mClsDetailFragRef = null;
		private ClassDetailFragment mClsDetailFrag = null;
		
		public MXRHandler(ClassDetailFragment clsDetailFrag)
		{
			mClsDetailFragRef = new SoftReference<ClassDetailFragment>(clsDetailFrag);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// If the fragment has been collected, the message is dropped.
			mClsDetailFrag = mClsDetailFragRef.get();
			
			if(mClsDetailFrag!=null)
			{
				mClsDetailFrag.onMXRHandler(msg);
			}
		}
	}
	
	private void onMXRHandler(Message msg)
	{
		//删除班级界面加载完成
		if(msg.what == HANDLE_REMOVE_CLASS_COMPLEMENT)
		{
			dismissDialog();
			
			//跳出该fragment，返回到班级管理界面
			MyClassMainFragment clsMainFragment = (MyClassMainFragment) getFragmentManager().findFragmentByTag(MyClassMainFragment.TAG);
			clsMainFragment.onRemoveClassCompleted(mClassID);
			getFragmentManager().popBackStack();
		}
	}
}
