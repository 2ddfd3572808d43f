package com.syviria.iyike.model;

/**
 * 消息监听
 * 
 */
public interface IMessageListener {

    /**
     * @param message
     */
    public void onReceiveInfo(String message);
}
