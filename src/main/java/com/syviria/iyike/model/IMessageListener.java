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

    /**
     * A pushed message to show: title, text and a tip line (only some screens show it).
     */
    public default void onReceiveMsg(String title, String content, String tips) {
    }
}
