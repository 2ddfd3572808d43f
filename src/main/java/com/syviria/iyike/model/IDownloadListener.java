package com.syviria.iyike.model;

/**
 * 下载监听
 * 
 */
public interface IDownloadListener {
    /**
     *下载成功
     */
    void onDownloadSuccessful(LoadInfor loadInfor);
    /**
     *下载中
     */
    void onDownLoading(LoadInfor loadInfor);
    /**
     *更新下载队列
     */
    void onUpdateQueueView();

}
