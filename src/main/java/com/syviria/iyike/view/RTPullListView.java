/*
 * ListView whose first header row is a refresh panel hidden by a negative top padding.
 * onTouchEvent tracks a drag while the first row is visible, grows the padding with the drag, and
 * on release either starts a refresh through the listener or hides the panel. Normal scrolling
 * still runs through super. Without a listener, or while refreshing, the pull is not tracked until
 * onRefreshComplete.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.iyike.R;

/**
 * 下拉刷新列表: one header row (so item positions start at 1) that a drag down at the top of the
 * list reveals; releasing past its full height starts the refresh.
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View mHeadView = null;
	private View mProgressView = null;
	private TextView mTipsView = null;
	private int mHeadHeight = 0;
	/**
	 * Y where the pull began, or -1 when no pull is being tracked.
	 */
	private float mStartY = -1;
	private boolean mRefreshing = false;
	private OnRefreshListener mListener = null;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, this, false);
		mProgressView = mHeadView.findViewById(R.id.head_progressBar);
		mTipsView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mHeadView.measure(0, 0);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mProgressView.setVisibility(View.GONE);
		mTipsView.setText(R.string.pull_to_refresh);
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mListener != null && !mRefreshing) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? e.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts being tracked as soon as the top row
				// comes into view.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = e.getY();
				}
				if (mStartY >= 0) {
					int top = (int) (e.getY() - mStartY) / 2 - mHeadHeight;
					mHeadView.setPadding(0, Math.max(top, -mHeadHeight), 0, 0);
					mTipsView.setText(top >= 0 ? R.string.release_to_refresh : R.string.pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Release is decided by the padding actually applied, which never goes below
				// -mHeadHeight. With an 80 px header, a 160 px drag brings the padding to 0 and
				// starts a refresh.
				if (mHeadView.getPaddingTop() >= 0) {
					mRefreshing = true;
					mHeadView.setPadding(0, 0, 0, 0);
					mProgressView.setVisibility(View.VISIBLE);
					mTipsView.setText(R.string.refreshing);
					mListener.onRefresh();
				} else {
					mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(e);
	}
}
