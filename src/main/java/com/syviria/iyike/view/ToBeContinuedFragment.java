/*
 * Shows a fixed placeholder screen by inflating one layout without attaching it, so the fragment
 * manager adds the view itself. The fragment keeps no state.
 */
package com.syviria.iyike.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.iyike.R;

/**
 * 敬请期待 placeholder
 */
public class ToBeContinuedFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_to_be_continued, container, false);
	}
}
