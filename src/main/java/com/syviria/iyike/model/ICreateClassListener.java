package com.syviria.iyike.model;

/**
 * 创建班级监听
 * 
 */
public interface ICreateClassListener {
    /**
     * 创建完成
     */
    void onCreateClassCompleted();
}
