/*
 * LinearLayout that hides a refresh header above its content with a negative top margin and
 * reveals it as the user drags down. onInterceptTouchEvent takes over the gesture only when the
 * drag passes the touch slop and the last child cannot scroll up. onTouchEvent then moves the
 * header; on release it either starts a refresh through the listener or hides the header again.
 * Touches reaching this view are swallowed until onHeaderRefreshComplete ends the refreshing
 * state.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.R;

/**
 * 下拉刷新容器: a hidden header above the content; a drag down while the content is at its top
 * reveals it, and releasing past the full header height starts the refresh.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private View mHeaderView = null;
	private View mProgressView = null;
	private TextView mTextView = null;
	private int mHeaderHeight = 0;
	private int mDownY = 0;
	private int mTouchSlop = 0;
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mListener = null;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mProgressView = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// Measuring with unspecified specs gives the header's natural height. That height is both
		// the hidden offset and the drag distance needed to refresh.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mProgressView.setVisibility(View.GONE);
		mTextView.setText(R.string.pull_to_refresh_pull_label);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = (int) e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			// The content is taken to be the last child, because the header is inserted at index
			// 0.
			View content = getChildAt(getChildCount() - 1);
			return (int) e.getRawY() - mDownY > mTouchSlop && !content.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return true;
		}
		// The header moves half as far as the finger. With a 100 px header, a 150 px drag gives 75
		// - 100 = -25, which still shows the pull label. A drag of 200 px or more reaches 0 and
		// shows the release label.
		int top = ((int) e.getRawY() - mDownY) / 2 - mHeaderHeight;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTopMargin(Math.max(top, -mHeaderHeight));
			mTextView.setText(top >= 0 ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a listener, even a full pull only hides the header again.
			if (top >= 0 && mListener != null) {
				mRefreshing = true;
				setHeaderTopMargin(0);
				mProgressView.setVisibility(View.VISIBLE);
				mTextView.setText(R.string.refreshing);
				mListener.onHeaderRefresh(this);
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
