/*
 * Lists a class's members and lets the user remove a member or set a comment on one.
 * initClassMember reads userID and classID from the arguments, shows a loading dialog and requests
 * the member list with this fragment as listener. Each server callback stores its result and posts
 * a message to MXRHandler, whose onMXRHandler builds the adapter or updates the list on the UI
 * thread. Row buttons reach this fragment through IItemBtnClickListener; the row index of the
 * pending remove or comment is kept in mPosition, which the completion callbacks then use.
 * Removing a member also reports the new member count to ClassDetailFragment and
 * MyClassMainFragment.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassMemberListAdapter;
import com.syviria.iyike.model.ClassMember;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.model.IItemBtnClickListener;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * @Description:手机端查看班级成员界面
 */
public class ClassMemberFragment extends Fragment 
								 implements View.OnClickListener, ServerClassManager.IGetClassMemberServerListener, 
								 IItemBtnClickListener, ServerClassManager.IRemoveClassMemberServerListener, 
								 ServerClassManager.ISetCommentServerListener{
	
	public final static String TAG = "FRAGMENT_TAG_CLASS_MEMBER";
	/**
	 * Message codes handled in onMXRHandler: list loaded, member removed, comment set.
	 */
	private final int HANDLE_LOAD_CLASS_MEMBER_COMPLEMENT = 1; 
	private final int HANDLE_REMOVE_CLASS_MEMBER_COMPLEMENT = 2; 
	private final int HANDLE_SET_COMMENT_COMPLEMENT = 3;
	/**
	 * Filled by onGetClsMemberCompleted and shared with the adapter, so removals and comment
	 * changes are made here and then shown through notifyDataSetChanged.
	 */
	private ArrayList<ClassMember> mClsMemberList = null;									//班级成员
	private ListView mClsMemberListView = null;												//显示班级成员列表
	private ClassMemberListAdapter mClsMemberListAdapter = null;							//适配器
	private String mUserID = null;															//用户ID
	private String mClassID = null;															//班级ID
	private Dialog mDialog = null;															//显示提示对话框
	/**
	 * Only one index is kept, so a completion applies to whichever row was started last.
	 */
	private int mPosition = 0;																//对哪个班级成员操作
	private Activity mContext = null;														//Activity上下文
	private MXRHandler mHandler = null;														//处理类
	
	/**
	 * @Description:获取班级成员界面的实例
	 * @param bundle 传递参数列表
	 */
	public static ClassMemberFragment getInstance(Bundle bundle){
		ClassMemberFragment frag = new ClassMemberFragment();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built on the UI thread before initView starts the member request, so the load callback
		// always finds a handler to post to.
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_class_member, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	

	/**
	 * @Description:初始化View
	 */
	private void initView(View view){
		Button btnBack = (Button)view.findViewById(R.id.btn_cls_member_back);
		mClsMemberListView = (ListView)view.findViewById(R.id.list_cls_member);
		btnBack.setOnClickListener(this);
		initClassMember();
	}
	
	/**
	 * @Description:初始化班级成员
	 */
	private void initClassMember(){
		// Expects the bundle given to getInstance with "userID" and "classID" keys.
		Bundle bundle = getArguments();
		mUserID = bundle.getString("userID");
		mClassID = bundle.getString("classID");
		// This loading dialog is closed when the adapter is set or when loading fails.
		showLoading(R.string.loading_message);
		ServerClassManager.getInstance().getClassMember(mUserID, mClassID, this);
	}
	
	/**
	 * @Description:显示消息提示界面
	 */
	private void showTipDialog(final int messageId){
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
	
	@Override
	public void onDestroyView() {
		// Removing queued messages stops delayed list updates from running on a destroyed view;
		// the callbacks then skip posting because mHandler is null.
		dismissDialog();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_cls_member_back){
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * @Description:处理相关界面事件
	 */
	private void onMXRHandler(Message msg){
		if(msg.what == HANDLE_LOAD_CLASS_MEMBER_COMPLEMENT){
			if(mClsMemberList != null){
				// A new adapter is built per load and wired back to this fragment for row button
				// clicks.
				mClsMemberListAdapter = new ClassMemberListAdapter(mContext, mClsMemberList);
				mClsMemberListAdapter.setOnItemBtnClickListener(this);
				mClsMemberListView.setAdapter(mClsMemberListAdapter);
				dismissDialog();
			}
		}else if(msg.what == HANDLE_REMOVE_CLASS_MEMBER_COMPLEMENT){
			// Bounds check guards against a list that shrank since mPosition was set; e.g. with 3
			// members and mPosition 2, the third row is removed and both fragments are told the
			// count is now 2.
			if((mClsMemberList != null) && mPosition < mClsMemberList.size()){
				mClsMemberList.remove(mPosition);
				mClsMemberListAdapter.notifyDataSetChanged();
				ClassDetailFragment clsDetailFragment = (ClassDetailFragment)getFragmentManager()
																		.findFragmentByTag(ClassDetailFragment.TAG);
				MyClassMainFragment clsMainFragment = (MyClassMainFragment)getFragmentManager()
																		.findFragmentByTag(MyClassMainFragment.TAG);
				clsDetailFragment.onRemoveClsMemberCompleted(mClassID, mClsMemberList.size());
				clsMainFragment.onRemoveClsMemberCompleted(mClassID, mClsMemberList.size());
			}
		}else if(msg.what == HANDLE_SET_COMMENT_COMPLEMENT){
			if(mClsMemberListAdapter != null){
				mClsMemberListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemBtnClickListener(View view, final int position) {
		// Removal asks for confirmation first; the server call starts only from the confirm
		// button.
		if(view.getId() == R.id.btn_remove_member){
			DialogCtrlView dialog = new DialogCtrlView(mContext);
			dialog.setOnBtnClickListener(new IDialogCtrlListener() {
				public void onDialogBtnTrueClick() {
					// Checked again at confirm time, since the list may have changed while the
					// dialog was open.
					if((mClsMemberList != null) && position < mClsMemberList.size()){
						mPosition = position;
						showLoading(R.string.waiting_message);
						String memberUserID = mClsMemberList.get(position).getUserID();
						ServerClassManager.getInstance().removeClassMember(mUserID, mClassID, 
																				   memberUserID, 
																				   ClassMemberFragment.this);
					}
				}
				public void onDialogBtnCancelClick() {
					
				}
			});
			// show() comes before setContent, following the same order used for DialogCtrlView in
			// the modify fragment.
			dialog.show();
			dialog.setContent(R.string.tip_del_cls_member);
		}else if(view.getId() == R.id.btn_comment){
			if((mClsMemberList != null) && position < mClsMemberList.size()){
				mPosition = position;
				showLoading(R.string.waiting_message);
				ClassMember clsMember = mClsMemberList.get(position);
				String memberUserID = clsMember.getUserID();
				// The member's current comment type is sent; the server's resulting type arrives
				// in onSetCommentCompleted.
				int commentType = clsMember.getCommentType();
				ServerClassManager.getInstance().setComment(mUserID, mClassID, 
																	memberUserID, commentType, 
																	ClassMemberFragment.this);
			}
		}
		
	}
	
	@Override
	public void onGetClsMemberCompleted(ArrayList<ClassMember> clsMemberList) {
		if((mContext != null) || isAdded()){
			// The list is only stored here; the adapter is built when the handler delivers the
			// message.
			mClsMemberList = clsMemberList;
			if(mHandler != null){
				mHandler.sendEmptyMessage(HANDLE_LOAD_CLASS_MEMBER_COMPLEMENT);
			}
		}
	}
	
	@Override
	public void onGetClsMemberFailed(String errMsg) {
		// Only the loading dialog is closed; no tip is shown and the list stays empty.
		if(mContext != null){
			dismissDialog();
		}
	}
	
	@Override
	public void onRemoveMemberCompleted() {
		if((mContext != null) && isAdded()){
			showTipDialog(R.string.remove_completed);
			if(mHandler != null){
				// The one-second delay keeps the removal tip visible before the row disappears.
				mHandler.sendEmptyMessageDelayed(HANDLE_REMOVE_CLASS_MEMBER_COMPLEMENT, 
													 1000L);
			}
		}
	}
	
	@Override
	public void onRemoveMemberFailed(String errMsg) {
		if((mContext != null) && isAdded()){
			showTipDialog(R.string.remove_failed);
		}
	}
	
	@Override
	public void onSetCommentCompleted(int commentType) {
		if((mContext != null) && isAdded()){
			showTipDialog(R.string.set_completed);
			if((mClsMemberList != null) && mPosition < mClsMemberList.size()){
				// The new comment type is stored at once, but the rows are redrawn only when the
				// delayed message arrives.
				mClsMemberList.get(mPosition).setCommentType(commentType);
			}
			if(mHandler != null){
				mHandler.sendEmptyMessageDelayed(HANDLE_SET_COMMENT_COMPLEMENT,
											 				   1000L);
			}
		}
	}

	@Override
	public void onSetCommentFailed(String errMsg) {
		if((mContext != null) && isAdded()){
			showTipDialog(R.string.set_failed);
		}
	}
	
	/**
	 * @Description: 业务处理类，采用软引用防止内存泄漏
	 */
	private static class MXRHandler extends Handler{
		
		/**
		 * Resolved in each handleMessage; messages are dropped once the fragment has been
		 * collected.
		 */
		private SoftReference<Fragment> mFragRef = null;
		private ClassMemberFragment mFrag = null;
		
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
			mFrag = (ClassMemberFragment)mFragRef.get();
			if(mFrag != null){
				mFrag.onMXRHandler(msg);
			}
		}
		
	}

}
