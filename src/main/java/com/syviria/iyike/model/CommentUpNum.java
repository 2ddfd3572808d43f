/*
 * Holds two int counters, an up count and a comment count, each 0 until set; the setters apply no
 * range check, so negative values are kept.
 */
package com.syviria.iyike.model;

public class CommentUpNum {

    private int mUpNum;
    private int mCommentNum;

    public int getUpNum() {
        return mUpNum;
    }
    /**
     * 
     * @param upNum
     */
    public void setUpNum(int upNum) {
        mUpNum = upNum ;
    }

    public int getCommentNum() {
        return mCommentNum ;
    }
    /**
     * 
     * @param commentNum
     */
    public void setCommentNum(int commentNum) {
        mCommentNum = commentNum;
    }
}
