/*
 * Header of a server response: an integer error code and its message. The fields start with
 * capitals, while the accessors use the usual get and set form.
 */
package com.syviria.iyike.model;

/**
 * 返回数据头
 */
public class ResponseHeader {

    /**
     * 错误码
     */
    private int ErrCode;

    /**
     * 错误信息
     */
    private String ErrMsg;

    /**
     * 获取 错误码
     */
    public int getErrCode() {
        return ErrCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrCode(int errCode) {
        ErrCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }
}
