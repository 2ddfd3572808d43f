package com.syviria.iyike.model;

import android.view.View;

/**
 * 组item点击
 * 
 */
public interface IGroupItemBtnClickListener {
    /**
     * 组item点击
     * @param view
     * @param groupPosition
     * @param position
     */
    public void onItemBtnClickListener(View view, int groupPosition, int position);
}
