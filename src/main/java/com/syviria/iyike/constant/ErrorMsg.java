/*
 * Chinese message texts for the invalid-parameter and not-found cases.
 */
package com.syviria.iyike.constant;

public class ErrorMsg {

    /**
     * 无效的参数
     */
    public static final String MSG_INVALID_PARAMETER = "无效的参数";

    /**
     * 未找到数据
     */
    public static final String MSG_NOT_FOUND_DATA   = "未找到数据";
}
