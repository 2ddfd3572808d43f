package com.syviria.iyike.model;

/**
 * 评论及回复次数
 */
public class MsgAndReplyNum {
    /**
     * All counts start at 0 and className starts at null until set.
     */
    private int    classCount;
    private String className;
    private int    messageCount;
    /**
     * None of the setters check their input, so negative counts are stored as given.
     */
    private int    replyCount;
    private int    studentCount;

    /**
     * 获取 班级数量
     */
    public int getClassCount() {
        return classCount;
    }

    /**
     * 获取 班级名
     */
    public String getClassName() {
        return className;
    }

    /**
     * 获取 消息数量
     */
    public int getMessageCount() {
        return messageCount;
    }

    /**
     * 获取 回复数量
     */
    public int getReplyCount() {
        return replyCount;
    }

    /**
     * 获取 学生数量
     */
    public int getStudentCount() {
        return studentCount;
    }

    /**
     * 设置 班级数量
     * 
     * @param classCount 班级数量
     */
    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    /**
     * 设置 班级名
     * 
     * @param className 班级名
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 设置 消息数量
     * 
     * @param messageCount 消息数量
     */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * 设置 回复数量
     * 
     * @param replyCount 回复数量
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * 设置 学生数量
     * 
     * @param studentCount 学生数量
     */
    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

}
