/*
 * Adds one integer comment type to User; it is 0 until setCommentType stores another value.
 */
package com.syviria.iyike.model;

public class ClassMember extends User{

    private int commentType = 0;
    
    public int getCommentType() {
        return commentType;
    }
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
