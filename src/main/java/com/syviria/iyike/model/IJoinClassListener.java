package com.syviria.iyike.model;

import android.view.View;

/**
 * 加入班级
 * 
 */
public interface IJoinClassListener {
    /**
     * 加入班级
     * @param view
     * @param groupPosition
     * @param position
     */
    public void onJoinClassClickListener(View view, int groupPosition, int position);
}
