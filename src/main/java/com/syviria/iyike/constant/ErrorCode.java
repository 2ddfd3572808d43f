/*
 * Integer result codes: zero for success, others for an invalid parameter or missing data.
 */
package com.syviria.iyike.constant;

public class ErrorCode {

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 无效的参数
     */
    public static final int CODE_INVALID_PARAMETER = 402;

    /**
     * 未找到数据
     */
    public static final int CODE_NOT_FOUND_DATA = 404;
}
