package com.syviria.iyike.model;

/**
 * 初始化监听
 */
public interface InitAPKInterface {
    /**
     * 更新进度
     * @param totalPiece
     * @param downloadPieceNum
     */
    public void updateProgressBar(long totalPiece, long downloadPieceNum);

    /**
     * 下载完成
     */
    public void downloadFinished();
    
    /**
     * 加载失败
     */
    public void downloadFailed();
}
