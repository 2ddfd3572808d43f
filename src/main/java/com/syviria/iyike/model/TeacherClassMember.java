/*
 * Holds one member row of a teacher's class: user id, avatar, name, state, comment type and a
 * selection flag. The empty constructor leaves the strings null and both ints at 0. The full
 * constructor sets every field in parameter order.
 */
package com.syviria.iyike.model;

public class TeacherClassMember {
    private String userID = null; // 用户id
    private String avatar = null; // 用户头像
    private String userName = null; // 用户名
    private String state = null; // 状态
    /**
     * The comment type is a plain int with default 0. No values for it are defined in this class.
     */
    private int commentType = 0; // 评论类型
    /**
     * Selection is kept as an int rather than a boolean. Only the default 0 is fixed here.
     */
    private int isChecked = 0; // 是否选中

    public TeacherClassMember() {

    }

    /**
     * Argument order matters: userID, avatar, userName and state are all strings, so swapping two
     * of them still compiles.
     */
    public TeacherClassMember(String userID, String avatar, String userName,
            String state, int commentType, int isChecked) {
        super();
        this.userID = userID;
        this.avatar = avatar;
        this.userName = userName;
        this.state = state;
        this.commentType = commentType;
        this.isChecked = isChecked;
    }

    /**
     * 获取用户头像
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * 获取评论类型
     */
    public int getCommentType() {
        return commentType;
    }

    /**
     * 获取是否选中
     */
    public int getIsChecked() {
        return isChecked;
    }

    /**
     * 获取状态
     */
    public String getState() {
        return state;
    }

    /**
     * 获取用户id
     */
    public String getUserID() {
        return userID;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户头像
     * 
     * @param avatar 用户头像
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 设置评论类型
     * 
     * @param commentType 评论类型
     */
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    /**
     * 设置是否选中
     * 
     * @param isChecked 是否选中
     */
    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 设置状态
     * 
     * @param state 状态
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * 设置用户id
     * 
     * @param userID 用户id
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 设置用户名
     * 
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
