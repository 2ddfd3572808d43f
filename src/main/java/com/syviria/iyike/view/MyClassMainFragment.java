/*
 * Shows the logged-in teacher's classes either as a pull-to-refresh list or as an empty-state
 * view, and opens the create and detail screens on top of itself. Class data is always read from
 * the local database. When that is empty, or on pull-down, the server is asked, and its callbacks
 * rewrite the database and post a message to mHandler. The handler then rereads the database and
 * toggles the two views. mUserID is set in initClass and keys every database read and server
 * fetch; the modify, remove and create callbacks only reread the database.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassListAdapter;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.ICreateClassListener;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRDebug;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.util.ArrayList;

/*
 * 班级主要内容界面
 */
public class MyClassMainFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ICreateClassListener, ServerClassManager.IGetClassesByTchIDServerListener,
		PullToRefreshView.OnHeaderRefreshListener {
	
	public static final String TAG = "FRAGMENT_TAG_MY_CLS_MAIN";
	
	/**
	 * Posted after the server's class list has been stored; the handler rereads the database and
	 * rebuilds the list.
	 */
	private final int HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT = 1;

	/**
	 * Posted when the server fetch fails; the handler only dismisses the dialog and ends the
	 * refresh.
	 */
	private final int HANDLE_GET_CLASS_BY_TCHID_FAILED = -1;

	private final int HEADER_REFRESH_COMPLEMENT = 2;

	/**
	 * Empty-state view, always set to the opposite visibility of the list container.
	 */
	private View mRLNoClsView = null;

	/**
	 * List container that also raises pull-down refresh; its header refresh is closed after every
	 * handler message.
	 */
	private PullToRefreshView mRLClsPullToRefreshView = null;

	/**
	 * Classes as last read from the database; onItemClick indexes it by row position, so it must
	 * be the same list the adapter holds.
	 */
	private ArrayList<ClassInfo> mClsInfoList = null;

	private ArrayList<ClassInfo> mLatestClsInfoList = null;

	private ListView mClsListView = null;

	private ClassListAdapter mClsListAdapter = null;

	private String mUserID = null;

	/**
	 * Only the latest dialog is kept here; each show dismisses the previous one first.
	 */
	private Dialog mDialog = null;
	
	public static MyClassMainFragment getInstance(Bundle bundle) {
		
		MyClassMainFragment instance = new MyClassMainFragment();
		instance.setArguments(bundle);
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_class_main, container, false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// View lookups need getView(), which is available once onCreateView has returned.
		initView();
	}
	
	private void initView() {
		
		View view = this.getView();
		
		mRLNoClsView = view.findViewById(R.id.view_mycls_no_cls);
		
		mRLClsPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.view_mycls_cls);
		
		Button btnBack = (Button) view.findViewById(R.id.btn_mycls_back);
		
		Button btnCreateCls = (Button) view.findViewById(R.id.btn_mycls_create_cls);
		
		Button btnCreateCls2 = (Button) view.findViewById(R.id.btn_mycls_create_cls2);
		
		mClsListView = (ListView) view.findViewById(R.id.list_mycls_cls);
		
		btnBack.setOnClickListener(this);
		
		btnCreateCls.setOnClickListener(this);
		
		btnCreateCls2.setOnClickListener(this);
		
		mClsListView.setOnItemClickListener(this);
		
		mRLClsPullToRefreshView.setOnHeaderRefreshListener(this);
		
		initClass();
		
	}
	
	/**
	 * Uses local data when any exists; otherwise it leaves both views as laid out and waits for
	 * the server. For example, with 0 stored classes a loading dialog appears and the handler
	 * later shows the list or the empty view.
	 */
	private void initClass() {
		
		// 获取登录的User ID
		mUserID = MXRDBManager.getInstance(this.getActivity()).getLoginUserID();
		// 获取该用户下的班级列表
		mClsInfoList = MXRDBManager.getInstance(this.getActivity()).getClsList(mUserID);
		
		if (mClsInfoList != null && mClsInfoList.size() != 0) {
			
			// 有班级显示的View设置为是VISIBLE
			setClsView(View.VISIBLE);
			// 没有班级显示的View设置为是GONE
			setNoClsView(View.GONE);
			
			mClsListAdapter = new ClassListAdapter(
					this.getActivity(), mClsInfoList);
			
			// 显示班级列表
			mClsListView.setAdapter(mClsListAdapter);
		} else {
			
			// This dialog stays up until the handler dismisses it on success or failure.
			showLoading(R.string.loading_message);
			
			// 从服务器获取该登录老师下的班级
			ServerClassManager.getInstance().getClassesByTchID(mUserID, this);
		}
	}
	
	/**
	 * Unlike initClass, never asks the server, so an empty database shows the empty view at once.
	 */
	private void refreshClass() {	
		// 获取该用户下的班级列表
		mClsInfoList = MXRDBManager.getInstance(this.getActivity()).getClsList(mUserID);
		
		if (mClsInfoList != null && mClsInfoList.size() != 0) {
			
			// 有班级显示的View设置为是VISIBLE
			setClsView(View.VISIBLE);
			// 没有班级显示的View设置为是GONE
			setNoClsView(View.GONE);
			
			// A new adapter on each reload keeps the adapter and mClsInfoList pointing at the same
			// list.
			mClsListAdapter = new ClassListAdapter(
					this.getActivity(), mClsInfoList);
			
			// 显示班级列表
			mClsListView.setAdapter(mClsListAdapter);
		} else {
			
			// 显示没有班级的界面
			setNoClsView(View.VISIBLE);
			// 有班级显示的View设置为是GONE
			setClsView(View.GONE);
			
		}
	}
	
	
	/**
	 * 显示提示信息
	 * 
	 * @param msgID
	 *            需要显示的提示信息消息ID
	 */
	private void showTipDialog(final int msgID) {

		// Posting to the UI thread lets this be called from server callback threads.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 隐藏Dialog
				dismissDialog();
				// 显示提示信息
				mDialog = MethodUtil.getInstance().showToast(
						MyClassMainFragment.this.getActivity(), getString(msgID));
			}
		});
	}
	
	/**
	 * 显示对话框
	 * 
	 * @param msgID
	 *            需要显示的提示信息消息ID
	 */
	private void showLoading(final int msgID) {

		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 隐藏Dialog
				dismissDialog();
				// 显示正在加载信息，不销毁
				mDialog = MethodUtil.getInstance().showToastNoSleep(
						MyClassMainFragment.this.getActivity(), getString(msgID));
			}
		});
	}
	
	/**
	 * 隐藏Dialog
	 */
	private void dismissDialog() {

		// Covers both no dialog yet and one already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

	}
	
	/**
	 * 设置无班级提示信息部分View的显示或是隐藏
	 * 
	 * @param visibility
	 *            无班级提示信息部分View的显示或是隐藏标志
	 */
	private void setNoClsView(int visibility) {

		if (mRLNoClsView != null) {

			mRLNoClsView.setVisibility(visibility);
		}
	}
	
	/**
	 * 设置班级列表部分View的显示或是隐藏
	 * 
	 * @param visibility
	 *            班级列表部分View的显示或是隐藏标志
	 */
	private void setClsView(int visibility) {

		if (mRLClsPullToRefreshView != null) {

			mRLClsPullToRefreshView.setVisibility(visibility);
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// Closes any dialog before the view is torn down so it does not outlive this screen.
		dismissDialog();
		
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.btn_mycls_create_cls || 
				view.getId() == R.id.btn_mycls_create_cls2) {
			// 建班
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			Bundle bundle = new Bundle();
			
			ClassCreateFragment clsCreateFragment = ClassCreateFragment.getInstance(bundle);
			
			// Lets the create screen call onCreateClassCompleted when it finishes.
			clsCreateFragment.setCreateClsListener(this);
			
			ft.add(R.id.content, clsCreateFragment, ClassCreateFragment.FRAGMENT_TAG_CLS_CREATE);
			
			ft.addToBackStack(null);
			
			// The new screen is added and this one hidden, not replaced, so this fragment keeps
			// its views; popping the back stack shows it again.
			ft.hide(MyClassMainFragment.this);
			
			ft.commit();
			
		} else if (view.getId() == R.id.btn_mycls_back) {
			
			// Back leaves the whole activity, not just this fragment.
			this.getActivity().finish();
			
		}		
	}

	@Override
	public void onCreateClassCompleted() {
		MXRDebug.logD("----MyClassMainFragment---onCreateClassCompleted");
		
		// 有班级显示的View设置为是VISIBLE
		setClsView(View.VISIBLE);
		// 没有班级显示的View设置为是GONE
		setNoClsView(View.GONE);
		
		// Reloads the login ID only when it is still empty.
		if (TextUtils.isEmpty(mUserID)) {
			// 获取登录的User ID
			mUserID = MXRDBManager.getInstance(this.getActivity()).getLoginUserID();
		}
		
		mClsInfoList = MXRDBManager.getInstance(
				this.getActivity()).getClsList(mUserID);
		
		// A null result keeps the previous adapter.
		if (mClsInfoList != null) {
			
			mClsListAdapter = new ClassListAdapter(
					this.getActivity(), mClsInfoList);
			
			// 显示班级列表
			mClsListView.setAdapter(mClsListAdapter);
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 有班级列表
		if (mClsInfoList != null && mClsInfoList.size() > position) {
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			Bundle bundle = new Bundle();
			
			// The detail screen reads the class under the "classID" key.
			bundle.putString("classID", 
					mClsInfoList.get(position).getClassID());
			
			ClassDetailFragment clsDetailFragment = ClassDetailFragment.getInstance(bundle);
			
			ft.add(R.id.content, clsDetailFragment, ClassDetailFragment.TAG);
			
			ft.addToBackStack(null);
			
			ft.hide(MyClassMainFragment.this);
			
			ft.commit();
		}
	}

	/**
	 * Modify and remove results are already in the database, so rereading it is enough.
	 */
	public void onModifyCompleted(int modifyMode, ClassInfo clsInfo) {
		
		refreshClass();
	}

	public void onRemoveClassCompleted(String classID) {
		refreshClass();
	}

	public void onRemoveClsMemberCompleted(String classID, int memberNum) {
		refreshClass();
	}
	
	/*
	 * 获取该用户下的所有班级信息
	 * 
	 * 注意：此回调是服务器返回的数据，请注意处理主线程和UI线程的关系
	 */
	@Override
	public void onGetClsByTchIDCompleted(ArrayList<ClassInfo> clsList) {
		
		// A non-null list, even an empty one, replaces all the user's stored classes: if the
		// server returns 2 and the database held 3, 2 remain. A null list leaves the database
		// untouched.
		if (clsList != null) {
			// 更新用户下属的班级列表
			MXRDBManager.getInstance(this.getActivity()).removClassByUserID(
					mUserID);
			for (ClassInfo clsInfo : clsList) {
				// 将班级信息存入数据库
				MXRDBManager.getInstance(this.getActivity()).addClass(clsInfo, mUserID);
			}

		}
		
		
		// Database writes run on the callback's thread; view changes are deferred to the handler.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT);
		}
	}

	/*
	 * 获取该用户下的所有班级信息失败
	 * 
	 * 注意：此回调是服务器返回的数据，请注意处理主线程和UI线程的关系
	 */
	@Override
	public void onGetGlsByTchIDFailed(String errMsg) {
		
		if (mHandler != null) {
			mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BY_TCHID_FAILED);
		}
	}
	
	/**
	 * The result comes back through the same two callbacks, and the handler ends the refresh.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 从服务器获取该登录老师下的班级
		ServerClassManager.getInstance().getClassesByTchID(mUserID, this);
	}
	
	/**
	 * Created without a Looper, so it runs messages on the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg.what == HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT) {

				// 获取该用户下的班级列表
				mClsInfoList = MXRDBManager.getInstance(
						MyClassMainFragment.this.getActivity()).getClsList(mUserID);
				
				if (mClsInfoList != null && mClsInfoList.size() != 0) {
					
					// 有班级显示的View设置为是VISIBLE
					setClsView(View.VISIBLE);
					// 没有班级显示的View设置为是GONE
					setNoClsView(View.GONE);
					
					mClsListAdapter = new ClassListAdapter(MyClassMainFragment.this.getActivity(), 
							mClsInfoList);
					
					// 显示班级列表
					mClsListView.setAdapter(mClsListAdapter);
				} else {
					// 显示没有班级的界面
					setNoClsView(View.VISIBLE);
					// 有班级显示的View设置为是GONE
					setClsView(View.GONE);
				}

				// 隐藏提示信息
				dismissDialog();

			} else if (msg.what == HANDLE_GET_CLASS_BY_TCHID_FAILED) {

				// 隐藏提示信息
				dismissDialog();
			}
			
			// Runs for both message codes, so the pull-down header closes after success and after
			// failure.
			if (mRLClsPullToRefreshView != null) {
				mRLClsPullToRefreshView.onHeaderRefreshComplete();
			}


		}
	};
	
}
