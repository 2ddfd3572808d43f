package com.syviria.iyike.model;

/**
 * 删除书监听
 */
public interface IBookDeleteListener {
    /**
     * 删除完成
     * @param instanceID 书的instanceId
     */
	void onDeleteCompleted(String instanceID);
}
