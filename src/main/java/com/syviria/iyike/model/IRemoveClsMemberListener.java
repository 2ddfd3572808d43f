package com.syviria.iyike.model;

/**
 * 
 * 删除学生
 */
public interface IRemoveClsMemberListener {
    /**
     * 删除完成
     */
    void onRemoveClsMemberCompleted();
}
