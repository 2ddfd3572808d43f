/*
 * Shows the logged-in teacher's classes as a pull-to-refresh list, or an empty-state view when
 * there are none. The list is read from the local database first, and only when it is null or
 * empty does initView show a loading dialog and ask ServerClassManager for the teacher's classes.
 * The server callbacks rewrite the stored class rows and then post a message to MXRHandler, so the
 * list is re-read, rebound and the loading dialog and refresh header closed on the handler's
 * thread. Tapping a class or the create button adds another fragment over this one and hides it,
 * with the transaction on the back stack.
 */
package com.syviria.iyike.view;

import android.app.Activity;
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
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AssignmentMainFragment extends Fragment implements View.OnClickListener, ICreateClassListener, AdapterView.OnItemClickListener, ServerClassManager.IGetClassesByTchIDServerListener, PullToRefreshView.OnHeaderRefreshListener
{
	public static final String FRAGMENT_TAG_ASSIGNMENT_MAIN = "FRAGMENT_TAG_ASSIGNMENT_MAIN";
	/**
	 * Message codes for MXRHandler: the success code makes onMXRHandler reload and rebind the list
	 * from the database, and the failure code only closes the loading dialog.
	 */
	private final int HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT = 1;
	private final int HANDLE_GET_CLASS_BY_TCHID_FAILED = -1;

	private View mRLNoClsView = null;
	private PullToRefreshView mRLClsPullToRefreshView = null;
	/**
	 * Always the list the adapter was last built from, so onItemClick's position indexes the same
	 * entries the user sees.
	 */
	private ArrayList<ClassInfo> mClsInfoList = null;
	private ListView mClsListView = null;
	private ClassListAdapter mClsListAdapter = null;
	private String mUserID = null;
	private Activity mContext = null;
	private Dialog mDialog = null;
	/**
	 * Created in onCreateView and nulled in onDestroyView; the server callbacks check it for null
	 * so nothing is posted once the view is gone.
	 */
	private MXRHandler mHandler = null;

	/**
	 * Holds the fragment only through a SoftReference, so a queued message does not keep it
	 * strongly reachable; if it has been collected, the message is dropped.
	 */
	private static class MXRHandler extends Handler
	{
		private SoftReference<Fragment> mFragRef = null;
		private AssignmentMainFragment mFrag = null;

		public MXRHandler(Fragment frag)
		{
			mFragRef = new SoftReference<Fragment>(frag);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			mFrag = (AssignmentMainFragment) mFragRef.get();
			if (mFrag == null)
			{
				return;
			}

			mFrag.onMXRHandler(msg);
		}
	}

	/**
	 * Runs on the looper of the thread that built the handler in onCreateView. On success it
	 * re-reads the database instead of using the callback's list, so an empty server reply still
	 * shows whatever classes remain stored.
	 */
	private void onMXRHandler(Message msg)
	{
		switch (msg.what)
		{
		case HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT:
			mClsInfoList = MXRDBManager.getInstance(getActivity()).getClsList(mUserID);

			if (mClsInfoList == null || mClsInfoList.size() == 0)
			{
				setNoClsView(View.VISIBLE);
				setClsView(View.GONE);
			}
			else
			{
				setClsView(View.VISIBLE);
				setNoClsView(View.GONE);
				// A new adapter is built because mClsInfoList now refers to a fresh list returned
				// by the database.
				mClsListAdapter = new ClassListAdapter(getActivity(), mClsInfoList);
				mClsListView.setAdapter(mClsListAdapter);
			}

			dismissDialog();
			break;

		case HANDLE_GET_CLASS_BY_TCHID_FAILED:
			dismissDialog();
			break;

		default:
			break;
		}

		// Reached for every message code, so a refresh started by onHeaderRefresh ends its spinner
		// whether the fetch succeeded or failed.
		if (mRLClsPullToRefreshView != null)
		{
			mRLClsPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 提供静态实例对象
	 */
	public static AssignmentMainFragment getInstance(Bundle bundle)
	{
		// The bundle becomes the fragment's arguments; this fragment reads none of them itself.
		AssignmentMainFragment fragment = new AssignmentMainFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The handler must exist before initView, because initView can start a server request
		// whose callback posts to it.
		mHandler = new MXRHandler(this);

		View view = inflater.inflate(R.layout.fragment_assignment_main, container, false);

		initView(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept so initView and the callbacks can use the activity; onCreateClassCompleted and the
		// server callbacks return early while it is null.
		mContext = activity;
	}

	@Override
	public void onDestroyView()
	{
		if (mHandler != null)
		{
			// Dropping all pending messages stops onMXRHandler from touching views after they are
			// destroyed, and nulling the field makes later callbacks skip posting.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		super.onDestroyView();
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view)
	{
		mRLNoClsView = view.findViewById(R.id.view_assignment_no_cls);
		mRLClsPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.view_assignment_cls);

		Button btnCreateCls = (Button) view.findViewById(R.id.btn_assignment_create_cls);
		Button btnBack = (Button) view.findViewById(R.id.btn_assignment_main_back);
		mClsListView = (ListView) view.findViewById(R.id.list_cls);

		btnCreateCls.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mClsListView.setOnItemClickListener(this);
		mRLClsPullToRefreshView.setOnHeaderRefreshListener(this);

		// 默认UserID
		mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
		// If nothing is stored for this user, the server is asked and the list arrives later
		// through onGetClsByTchIDCompleted and the handler; otherwise the stored list is bound at
		// once and no request is made.
		mClsInfoList = MXRDBManager.getInstance(mContext).getClsList(mUserID);

		if (mClsInfoList == null || mClsInfoList.size() == 0)
		{
			showLoading(R.string.loading_message);
			ServerClassManager.getInstance().getClassesByTchID(mUserID, this);
		}
		else
		{
			setClsView(View.VISIBLE);
			setNoClsView(View.GONE);
			mClsListAdapter = new ClassListAdapter(mContext, mClsInfoList);
			mClsListView.setAdapter(mClsListAdapter);
		}
	}

	private void showLoading(final int resId)
	{
		// Posted to the UI thread; any earlier dialog is closed first so mDialog tracks the newest
		// one.
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(getActivity(), getString(resId));
			}
		});
	}

	private void dismissDialog()
	{
		// Does nothing when no dialog exists or it is already closed, so every result path can
		// call it unconditionally.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}

	private void setNoClsView(int visibility)
	{
		if (mRLNoClsView != null)
			mRLNoClsView.setVisibility(visibility);
	}

	private void setClsView(int visibility)
	{
		if (mRLClsPullToRefreshView != null)
			mRLClsPullToRefreshView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_assignment_create_cls)
		{
			// The create fragment is added over this one and this one hidden rather than replaced,
			// so its views and list stay alive; it gets this fragment as listener so
			// onCreateClassCompleted can refresh the list.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			ClassCreateFragment clsCreateFragment = ClassCreateFragment.getInstance(bundle);
			clsCreateFragment.setCreateClsListener(this);
			ft.add(R.id.content, clsCreateFragment, ClassCreateFragment.FRAGMENT_TAG_CLS_CREATE);
			ft.addToBackStack(null);
			ft.hide(this);
			ft.commit();
		}
		else if (v.getId() == R.id.btn_assignment_main_back)
		{
			// Back finishes the whole host activity instead of popping the back stack.
			mContext.finish();
		}
	}

	@Override
	public void onCreateClassCompleted()
	{
		// Switches straight to the list view since a class was just made, then reloads from the
		// database; the user ID is looked up again only if it was never set.
		if (mContext == null)
		{
			return;
		}

		setClsView(View.VISIBLE);
		setNoClsView(View.GONE);

		if (TextUtils.isEmpty(mUserID))
		{
			// 默认UserID
			mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
		}
		mClsInfoList = MXRDBManager.getInstance(mContext).getClsList(mUserID);

		if (mClsInfoList != null)
		{
			mClsListAdapter = new ClassListAdapter(mContext, mClsInfoList);
			mClsListView.setAdapter(mClsListAdapter);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is bounds-checked first; the user ID and the tapped class's ID and name go
		// to ChapterSectionFragment under the keys userID, classID and className.
		if (mClsInfoList != null && position < mClsInfoList.size())
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putString("userID", mUserID);
			bundle.putString("classID", mClsInfoList.get(position).getClassID());
			bundle.putString("className", mClsInfoList.get(position).getClassName());

			ChapterSectionFragment chapterSectionFragment = ChapterSectionFragment.getInstance(bundle);
			ft.add(R.id.content, chapterSectionFragment, ChapterSectionFragment.TAG);
			ft.addToBackStack(null);
			ft.hide(this);
			ft.commit();
		}
	}

	@Override
	public void onGetClsByTchIDCompleted(ArrayList<ClassInfo> tchClsList)
	{
		// No views are touched here; the stored data is updated and the UI refresh is posted to
		// the handler.
		if (mContext == null && !isAdded())
		{
			return;
		}

		// A non-empty reply replaces every stored class of this user: removClassByUserID first,
		// then addClass for each entry. A null or empty reply leaves the stored classes unchanged.
		if (tchClsList != null && tchClsList.size() > 0)
		{
			MXRDBManager.getInstance(getActivity()).removClassByUserID(mUserID);
			for (ClassInfo clsInfo : tchClsList)
			{
				MXRDBManager.getInstance(getActivity()).addClass(clsInfo, mUserID);
			}
		}

		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BY_TCHID_COMPLEMENT);
		}

	}

	@Override
	public void onGetGlsByTchIDFailed(String errMsg)
	{
		// Only posts the failure code, which closes the loading dialog and ends the refresh
		// header; errMsg is not shown.
		if (mContext == null || !isAdded())
		{
			return;
		}

		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BY_TCHID_FAILED);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Re-fetches from the server even when local classes exist; the result comes back through
		// the same callbacks as the first load.
		ServerClassManager.getInstance().getClassesByTchID(mUserID, this);
	}

}
