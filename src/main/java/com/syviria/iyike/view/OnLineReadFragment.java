/*
 * Hosts the Unity player view inside an MXRARActivity and keeps the overlay controls above it in
 * step with that activity. Clicks on back, page show and TTS go to the activity itself, which must
 * implement View.OnClickListener. initUnitySucceed, the scan dots and the page navigation are
 * driven by calls from the activity. The scan dots run on a Timer, and Unity's pause and resume
 * follow the fragment's lifecycle.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.util.ARUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线阅读Fragment: the Unity player (camera AR view) under a thin overlay with back, page
 * index, the five-page navigation, the TTS animation and the scan dots.
 */
public class OnLineReadFragment extends Fragment {
	/**
	 * Milliseconds between scan-dot ticks.
	 */
	private static final int SCAN_DOT_PERIOD = 500;

	private MXRARActivity mContext = null;
	private UnityPlayer mUnityPlayer = null;
	private View mPageShowView = null;
	private View mPageNavView = null;
	private View mTTSView = null;
	private View mScanDotsView = null;
	private ViewGroup mDotsView = null;
	private TextView[] mPageIndexTVs = null;
	private Timer mTimer = null;
	private int mDotCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an MXRARActivity; any other host fails here.
		mContext = (MXRARActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_online_layout, container, false);
		// A new player is created each time the view is created; onResume and onPause depend on it
		// being non-null.
		mUnityPlayer = new UnityPlayer(mContext);
		((FrameLayout) rootView.findViewById(R.id.fl_content)).addView(mUnityPlayer.getView());
		mUnityPlayer.requestFocus();

		rootView.findViewById(R.id.iv_back).setOnClickListener(mContext);
		mPageShowView = rootView.findViewById(R.id.iv_show_page);
		mPageShowView.setOnClickListener(mContext);
		mPageNavView = rootView.findViewById(R.id.ll_content);
		mTTSView = rootView.findViewById(R.id.iv_tts);
		mTTSView.setOnClickListener(mContext);
		mScanDotsView = rootView.findViewById(R.id.fl_scan_dot);
		mDotsView = (ViewGroup) rootView.findViewById(R.id.ll_dot);
		int[] ids = { R.id.tx_page1, R.id.tx_page2, R.id.tx_page3, R.id.tx_page4, R.id.tx_page5 };
		mPageIndexTVs = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mPageIndexTVs[i] = (TextView) rootView.findViewById(ids[i]);
		}
		setDefaultPageNav();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	public void onPause() {
		// Unity is paused before the fragment's own pause, the reverse of onResume, where it
		// resumes after.
		mUnityPlayer.pause();
		super.onPause();
	}

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}

	public View getPageShowView() {
		return mPageShowView;
	}

	/**
	 * Unity has started: show the screen, drop the loading dialog and load this book's markers.
	 */
	public void initUnitySucceed() {
		mContext.getRootView().setVisibility(View.VISIBLE);
		mContext.dismissCurrentDialog();
		mContext.MsgOnLineAndLoadBookMarker(mContext.getGUID());
		mContext.enableCameraAutoFocus(true);
		mContext.sendMessage(MXRARActivity.TTS_APPEAR);
	}

	public void startTTSAnimDrawable() {
		mTTSView.setVisibility(View.VISIBLE);
		ARUtil.getInstance().startAnimDrawable(mTTSView);
	}

	/**
	 * Shows the scan dots and ticks them through SHOW_SCAN_DOT, or hides them.
	 */
	public void setScanDotsView(boolean show) {
		// Any running timer is cancelled first, so repeated calls never leave two timers ticking.
		stopTimer();
		mScanDotsView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			mTimer = new Timer();
			// The task runs on the Timer's own thread and touches no view; it only sends
			// SHOW_SCAN_DOT to the activity. The first tick fires at once, then one every 500 ms.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mContext.sendMessage(MXRARActivity.SHOW_SCAN_DOT);
				}
			}, 0, SCAN_DOT_PERIOD);
		}
	}

	/**
	 * Shows one more dot on each tick, then starts again with none.
	 */
	public void refreshScanDotsView() {
		// The count cycles from 0 to childCount; with three dots it goes 1, 2, 3, 0, 1. Hidden
		// dots are INVISIBLE rather than GONE, so the row keeps its width.
		mDotCount = (mDotCount + 1) % (mDotsView.getChildCount() + 1);
		for (int i = 0; i < mDotsView.getChildCount(); i++) {
			mDotsView.getChildAt(i).setVisibility(i < mDotCount ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setTrackState(boolean tracked) {
		// INVISIBLE keeps the navigation's space in the layout while nothing is tracked.
		mPageNavView.setVisibility(tracked ? View.VISIBLE : View.INVISIBLE);
	}

	public void setDefaultPageNav() {
		for (TextView tv : mPageIndexTVs) {
			tv.setText("..");
		}
	}

	/**
	 * Same window as OffLineReadFragment.setPageNav: label i shows allIndexs[currentIndex + i - 2].
	 */
	public void setPageNav(int currentIndex, ArrayList<Integer> allIndexs) {
		if (allIndexs != null && allIndexs.size() != 0) {
			for (int i = 0; i < mPageIndexTVs.length; i++) {
				// The current page sits in the middle label. For example, currentIndex 0 with
				// pages [3,4,5] gives .., .., 3, 4, 5. Indexes outside the list show "..", and a
				// null or empty list leaves the labels unchanged.
				int tempIndex = currentIndex + i - 2;
				mPageIndexTVs[i].setText(tempIndex >= 0 && tempIndex < allIndexs.size()
						? String.valueOf(allIndexs.get(tempIndex)) : "..");
			}
		}
	}
}
