package com.syviria.iyike.model;

import android.view.View;

/**
 * item点击
 * 
 */
public interface IItemBtnClickListener {
    /**
     * item点击
     * @param view
     * @param position
     */
    public void onItemBtnClickListener(View view, int position);
}
