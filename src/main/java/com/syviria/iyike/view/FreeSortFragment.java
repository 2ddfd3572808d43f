/*
 * Shows the free book list in a grid, filtered by the selected category, from a list built by
 * loading from the server and the local store. Server loads run on worker threads and end by
 * posting DATA_UPDATE, which mHandler handles on the UI thread to redraw the grid and the empty
 * view. mHttpStateType, set to GETTING through the setHttpState callback and to SUCCESS after a
 * load, stops a second server load from starting during one. Tapping a book checks its payment
 * status on a worker thread, and PAYSTATUS then opens the book detail screen or sends the user
 * back to login.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.LoginActivity;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.adapter.BookStroeAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.constant.MXRConstant.HTTP_STATE_TYPE;
import com.syviria.iyike.model.HttpCallbackInterface;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.JSONBuild;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FreeSortFragment extends Fragment implements
		OnHeaderRefreshListener, HttpCallbackInterface {
	private PullToRefreshView mPullToRefreshView = null;
	private GridView mGridview = null;
	private List<StoreBook> mListItems = null;
	private MainManageActivity mContext = null;
	private static final int PAYSTATUS = 5;
	private HTTP_STATE_TYPE mHttpStateType = HTTP_STATE_TYPE.UN_KNOW;
	/**
	 * Guards clear and refill of mListItems, which worker threads and the UI thread both change.
	 */
	private Object mListLock = new Object();
	private View mNoContentView = null;
	private View mLoadingParentView = null;
	private ImageView mLoadingView = null;
	/**
	 * While true, the next load goes to the server first. refreshDataByNotify sets it back to
	 * true.
	 */
	private boolean mFirstCall = true;
	private final int DATA_UPDATE = 1;
	/**
	 * "0" stands for all categories; any other value is matched against each book's type.
	 */
	private String mCurrentCategoryID = "0";
	/**
	 * Written by the payment-check thread and read when PAYSTATUS is handled.
	 */
	private int mPayStatusCode = 0;
	private StoreBook mStoreBook = null;

	@Override
	public void onAttach(Activity activity) {
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Returns a new list. For "0" it copies every item; otherwise it keeps non-null books whose
	 * type equals the category, so category "3" keeps only books of type "3".
	 */
	private List<StoreBook> getNeedBooks() {
		List<StoreBook> tempBooks = new ArrayList<StoreBook>();
		if ("0".equals(mCurrentCategoryID)) {// 全部分类
			tempBooks.addAll(mListItems);
		} else {
			if (mListItems != null && mListItems.size() != 0) {
				for (StoreBook storeBook : mListItems) {
					if (storeBook != null
							&& mCurrentCategoryID.equals(storeBook
									.getBookType())) {
						tempBooks.add(storeBook);
					}
				}
			}
		}
		return tempBooks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.bookstore_class_item, container,
				false);
		mPullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mGridview = (GridView) rootView.findViewById(R.id.grid_view);
		mNoContentView = rootView.findViewById(R.id.tv_no_content);
		mLoadingParentView = rootView.findViewById(R.id.fl_loading);
		mLoadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
		getFreeSortBooks();
		return rootView;

	}

	public void onHeaderRefresh(PullToRefreshView view) {
		boolean networkEnable = MethodUtil.getInstance().checkNetwork(mContext);
		// A pull refresh loads from the server only when the network is up and no load is running.
		// Otherwise the header is closed at once, with a toast only when there is no network.
		if (networkEnable && mHttpStateType != HTTP_STATE_TYPE.GETTING)

		{// 联网获取最新的免费列表数据
			getBooksFromServer(false);
		} else {
			if (!networkEnable) {
				MethodUtil.getInstance().showCustomToast(mContext,
						mContext.getString(R.string.network_error),
						0);
			}
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	private void getFreeSortBooks() {
		synchronized (mListLock) {
			if (mListItems != null) {
				mListItems.clear();
			}
		}
		if (mNoContentView != null && mNoContentView.getVisibility() == View.VISIBLE) {
			mNoContentView.setVisibility(View.GONE);
		}
		// mFirstCall is cleared only when the server load actually starts. With no network, or a
		// load already running, it stays true and the local list is used.
		if (mFirstCall) {
			if (MethodUtil.getInstance().checkNetwork(mContext)) {
				if (mHttpStateType != HTTP_STATE_TYPE.GETTING) {// 没有在获取数据
					getBooksFromServer(true);
					mFirstCall = false;
					return;
				}
			} else if (mContext != null) {
				MethodUtil.getInstance().showCustomToast(mContext,
						mContext.getString(R.string.network_error),
						0);
			}
		}
		getBooksFromSDCard();// 再尝试获取本地的免费列表
		// An empty local list triggers a server load when possible. Otherwise the grid is redrawn,
		// showing the empty view.
		if (mListItems == null || mListItems.size() == 0) {
			if (MethodUtil.getInstance().checkNetwork(mContext)
					&& mHttpStateType != HTTP_STATE_TYPE.GETTING) {// 本地无数据时联网获取
				getBooksFromServer(true);
			} else {
				mHandler.sendEmptyMessage(DATA_UPDATE);// 刷新界面
			}
		} else {
			mHandler.sendEmptyMessage(DATA_UPDATE);// 刷新界面
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while mContext.isExist() returns true.
			if (msg != null && !mContext.isExist()) {
				switch (msg.what) {
				case DATA_UPDATE:
					stopLoadingAni();
					if (mListItems != null && mListItems.size() > 0) {
						mNoContentView.setVisibility(View.GONE);
					} else {
						mNoContentView.setVisibility(View.VISIBLE);
					}
					if (mListItems != null && mListItems.size() > 0) {
						// The filtered copy is captured by the click listener, so a tapped
						// position maps to the book shown there.
						final List<StoreBook> tempBooks = getNeedBooks();
						if (tempBooks != null && tempBooks.size() != 0) {
							mGridview.setAdapter(new BookStroeAdapter(mContext,
									tempBooks));
							mGridview
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> adapter,
												View view, int position,
												long id) {
											mStoreBook = tempBooks
													.get(position);
											if (mStoreBook != null) {
												checkPaymentStatus(mStoreBook
														.getGUID());
											}
										}

									});
						} else {
							mNoContentView.setVisibility(View.VISIBLE);
						}
					}

					// Every redraw ends any running pull-to-refresh header.
					mPullToRefreshView.onHeaderRefreshComplete();
					break;
				case PAYSTATUS:
					// Status 0 opens the detail screen with false and 1 with true. Any other value
					// logs the user out and opens login with CLEAR_TOP.
					if (mPayStatusCode == 0) {
						mContext.goBookDetailActivity(mStoreBook, false);
					} else if (mPayStatusCode == 1) {
						mContext.goBookDetailActivity(mStoreBook, true);
					} else {
						MXRDBManager.getInstance(mContext).logout();
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}

	};

	public void refreshData(String categoryID) {// 按分类的guid进行分类刷新数据
		mCurrentCategoryID = categoryID;
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		// During a load the spinner is shown and the coming DATA_UPDATE draws the new category.
		// Otherwise it redraws from memory, or reloads when the list is empty.
		if (mHttpStateType == HTTP_STATE_TYPE.GETTING) {
			startLoadingAni();
		} else {
			if (mListItems != null && mListItems.size() != 0) {
				mHandler.sendEmptyMessage(DATA_UPDATE);
			} else {
				getFreeSortBooks();
			}
		}
	}

	public void refreshDataByNotify() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		if (mHttpStateType == HTTP_STATE_TYPE.GETTING) {
			startLoadingAni();
		} else {
			// Resetting the flag makes getFreeSortBooks go to the server instead of the local
			// store.
			mFirstCall = true;// 强制刷新
			getFreeSortBooks();
		}
	}

	/**
	 * firstLoad true shows the full loading spinner for a first load; false is a pull refresh,
	 * whose header already shows progress.
	 */
	public void getBooksFromServer(boolean firstLoad) {
		if (firstLoad) {
			startLoadingAni();
		} else {// 非首次，仅刷新
			stopLoadingAni();
		}
		// The worker waits for the server call, then reads the local store and posts DATA_UPDATE.
		// It marks the state SUCCESS even if the server call returned nothing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mListItems == null) {
					mListItems = new ArrayList<StoreBook>();
				}
				ConnectServer.getInstance().getBookStoreData(
						MXRConstant.FRAGMENT_TYPE.FREE_SORT,
						FreeSortFragment.this, mContext);
				getBooksFromSDCard();
				sendGetDataSuccess();
			}
		}).start();
	}

	private void startLoadingAni() {
		mLoadingParentView.setVisibility(View.VISIBLE);// 加载视图置为可见
		mNoContentView.setVisibility(View.GONE);
		mLoadingView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.rotateloading));
	}

	private void stopLoadingAni() {
		// Stopping only a visible spinner makes repeat calls harmless.
		if (mLoadingParentView.getVisibility() == View.VISIBLE) {
			mLoadingView.clearAnimation();
			mLoadingParentView.setVisibility(View.GONE);
		}
	}

	public void getBooksFromSDCard() {
		if (mListItems == null) {
			mListItems = new ArrayList<StoreBook>();
		}
		List<StoreBook> booksList = JSONBuild.getInstance().getStoreBooks(
				MXRConstant.FRAGMENT_TYPE.FREE_SORT);
		// A null or empty local result leaves the current items as they are.
		if (booksList != null && booksList.size() > 0) {
			synchronized (mListLock) {
				mListItems.clear();
				mListItems.addAll(booksList);
			}
		}

	}

	private void sendGetDataSuccess() {
		// This runs on the worker thread; the redraw itself happens through the handler.
		mHttpStateType = HTTP_STATE_TYPE.SUCCESS;
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = DATA_UPDATE;
			mHandler.sendMessage(message);
		}
	}

	public HTTP_STATE_TYPE getHttpStateType() {
		return mHttpStateType;
	}

	@Override
	public void setHttpState(HTTP_STATE_TYPE type) {
		mHttpStateType = type;
	}

	private void checkPaymentStatus(final String guid) {
		// With no network a tap does nothing and shows no message.
		if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					MXRDBManager dbManager = MXRDBManager.getInstance(mContext);
					// The request order is token, user ID, then book GUID.
					String params[] = new String[] {
							dbManager.getLoginUserToken(),
							dbManager.getLoginUserID(), guid };
					mPayStatusCode = ConnectServer.getInstance()
							.checkUserPaymentStatus(params);
					mHandler.sendEmptyMessage(PAYSTATUS);
				}
			}).start();
		}
	}
}
