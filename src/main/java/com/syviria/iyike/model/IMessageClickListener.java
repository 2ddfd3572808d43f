package com.syviria.iyike.model;

/**
 * 消息列表点击
 * 
 */
public interface IMessageClickListener {
    /**
     * 消息列表点击
     * @param position
     */
    public void onMsgItemClick(int position);
}
