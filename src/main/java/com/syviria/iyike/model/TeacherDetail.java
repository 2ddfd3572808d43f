/*
 * Mutable data holder for a teacher's profile: user ID, name, avatar, school ID and name,
 * department, account, level, fans count and follow type, all stored as strings, plus a class
 * member count and a boolean flag. Values come in through the ten-argument constructor or through
 * one setter per field, and nothing is parsed or checked on the way in.
 */
package com.syviria.iyike.model;

public class TeacherDetail {

    private String mUserID;

    private String mReadName;

    private String mAvatar;

    private String mSchoolID;

    private String mSchoolName;

    private String mDepName;

    private String mAccount;

    /**
     * Level is a String here, unlike the int level in Teacher, so callers must convert it
     * themselves to compare levels numerically.
     */
    private String mLevel;

    private String mFansNum;

    private String mFollowType;

    /**
     * Not covered by the ten-argument constructor, so it stays null until setmClassMemberNum is
     * called.
     */
    private String mClassMemberNum;

    /**
     * Neither constructor sets this field, so it is false until setFlag is called.
     */
    private boolean mFlag;

    public TeacherDetail(){

    }

    public TeacherDetail(String userID, String readName, String avatar, String schoolID, String schoolName,
                         String depName, String account, String level, String fansNum, String followType) {
        mUserID = userID;
        mReadName = readName;
        mAvatar = avatar;
        mSchoolID = schoolID;
        mSchoolName = schoolName;
        mDepName = depName;
        mAccount = account;
        mLevel = level;
        mFansNum = fansNum;
        mFollowType = followType;
    }

    /**
     * The getter keeps the m prefix in its name while its setter, setUserID, does not, and callers
     * must use both names exactly as written.
     */
    public String getmUserID() {
        return mUserID;
    }

    public void setUserID(String UserID) {
        this.mUserID = UserID;
    }

    public String getReadName() {
        return mReadName;
    }

    public void setReadName(String ReadName) {
        this.mReadName = ReadName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String Avatar) {
        this.mAvatar = Avatar;
    }

    public String getSchoolID() {
        return mSchoolID;
    }

    public void setSchoolID(String SchoolID) {
        this.mSchoolID = SchoolID;
    }

    public String getSchoolName() {
        return mSchoolName;
    }

    public void setSchoolName(String SchoolName) {
        this.mSchoolName = SchoolName;
    }

    public String getDepName() {
        return mDepName;
    }

    public void setDepName(String DepName) {
        this.mDepName = DepName;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String Account) {
        this.mAccount = Account;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String Level) {
        this.mLevel = Level;
    }

    public String getFansNum() {
        return mFansNum;
    }

    public void setFansNum(String FansNum) {
        this.mFansNum = FansNum;
    }

    public String getFollowType() {
        return mFollowType;
    }

    public void setFollowType(String FollowType) {
        this.mFollowType = FollowType;
    }

    public boolean isFlag(){
        return mFlag;
    }

    public void setFlag(boolean Flag){
        this.mFlag = Flag;
    }

    /**
     * Both this getter and its setter keep the m prefix, unlike the other accessors in this class.
     */
    public String getmClassMemberNum() {
        return mClassMemberNum;
    }

    public void setmClassMemberNum(String mClassMemberNum) {
        this.mClassMemberNum = mClassMemberNum;
    }
}
