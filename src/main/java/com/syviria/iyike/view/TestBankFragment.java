/*
 * Shows the question-bank page by inflating one layout without attaching it to the container. The
 * fragment keeps no state and has no behaviour of its own.
 */
package com.syviria.iyike.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.iyike.R;

/**
 * 题库页
 */
public class TestBankFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_bank_layout, container, false);
	}
}
