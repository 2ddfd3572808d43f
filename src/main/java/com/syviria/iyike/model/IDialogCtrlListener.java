package com.syviria.iyike.model;

/**
 * 对话框按钮监听
 * 
 */
public interface IDialogCtrlListener {
    /**
     * 确定
     */
    void onDialogBtnTrueClick();
    /**
     * 取消
     */
    void onDialogBtnCancelClick();
}
