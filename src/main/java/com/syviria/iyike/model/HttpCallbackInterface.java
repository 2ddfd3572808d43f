package com.syviria.iyike.model;

import com.syviria.iyike.constant.MXRConstant;

/**
 * HTTP回调方法接口
 */
public interface HttpCallbackInterface {
    /**
     * 设置HTTP状态
     * @param type Http 状态类型
     */
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE type);
}
