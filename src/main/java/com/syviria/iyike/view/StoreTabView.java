/*
 * A radio group used as a row of equal-width tabs, one per tag name, where each tab's id is its
 * position in the group and the first tab added is checked.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syviria.iyike.R;

public class StoreTabView extends RadioGroup {

	public StoreTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreTabView(Context context) {
		super(context);
	}

	public void addTab(String tag) {
		RadioButton rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.store_tab_item, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		rb.setLayoutParams(params);
		rb.setText(tag);
		// The id equals the child count before adding, so tabs get ids 0, 1 and 2 in order;
		// BookStoreNewFragment uses that id as its tag index.
		rb.setId(getChildCount());
		// Checked before addView, so the group records the check and notifies its listener when
		// the tab is added.
		if (getChildCount() == 0){
			rb.setChecked(true);
		}
		addView(rb);
	}
	
	public void setTagChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		setOnCheckedChangeListener(onCheckedChangeListener);
	}

}
