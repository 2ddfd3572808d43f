/*
 * Mutable holder for one account's identity, school details, session state and counters, filled
 * field by field through setters. It has no logic of its own; int and boolean fields start at 0 or
 * false, so a fresh User reads as accountType 0, gender 0 and not logged in until the setters run.
 * Several fields have getters only, with no setter in this class.
 */
package com.syviria.iyike.model;

/**
 * Account of a user, filled from the server replies and the User/UserDetail tables.
 * accountType: 1 student, 2 teacher. userBackCode: 0 ok, above 0 the server refused (errorMsg says why).
 */
public class User {
    /**
     * The ids here are strings, as are schoolID, depID and classID below, while School keeps its
     * id as an int, so moving between them needs a conversion.
     */
    private String userID;
    private String account;
    /**
     * Stored as given; this class applies no encoding to psw.
     */
    private String psw;
    private String nickName;
    private String realName;
    private String userToken;
    private String errorMsg;
    private String avatar;
    private String schoolID;
    private String schoolName;
    private String depID;
    private String depName;
    private String majorName;
    private String teachCertificate;
    private String serverUrl;
    private String accountSource;
    private String provinceID;
    private String provinceName;
    private String cityID;
    private String cityName;
    private String areaID;
    private String areaName;
    private String classID;
    private int accountType;
    private int gender;
    /**
     * Starts at 0, the value read as ok, until a reply sets it.
     */
    private int userBackCode;
    /**
     * Of these four counters only sharedCount has a setter in this class.
     */
    private int hotPointCount;
    private int onLineCount;
    private int offLineCount;
    private int sharedCount;
    /**
     * Starts false; setLogin is the only place this class changes it.
     */
    private boolean login;
    /**
     * Has a getter but no setter here, so nothing in this class ever makes it true.
     */
    private boolean needUpload;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPsw() { return psw; }
    public void setPsw(String psw) { this.psw = psw; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getUserToken() { return userToken; }
    public void setUserToken(String userToken) { this.userToken = userToken; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSchoolID() { return schoolID; }
    public void setSchoolID(String schoolID) { this.schoolID = schoolID; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    public String getDepID() { return depID; }
    public void setDepID(String depID) { this.depID = depID; }
    public String getDepName() { return depName; }
    public void setDepName(String depName) { this.depName = depName; }
    public String getMajorName() { return majorName; }
    public void setMajorName(String majorName) { this.majorName = majorName; }
    public String getTeachCertificate() { return teachCertificate; }
    public void setTeachCertificate(String teachCertificate) { this.teachCertificate = teachCertificate; }
    /**
     * From serverUrl through areaName these fields have getters only; nothing in this class
     * assigns them.
     */
    public String getServerUrl() { return serverUrl; }
    public String getAccountSource() { return accountSource; }
    public String getProvinceID() { return provinceID; }
    public String getProvinceName() { return provinceName; }
    public String getCityID() { return cityID; }
    public String getCityName() { return cityName; }
    public String getAreaID() { return areaID; }
    public String getAreaName() { return areaName; }
    public String getClassID() { return classID; }
    public void setClassID(String classID) { this.classID = classID; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getUserBackCode() { return userBackCode; }
    public void setUserBackCode(int userBackCode) { this.userBackCode = userBackCode; }
    public int getHotPointCount() { return hotPointCount; }
    public int getOnLineCount() { return onLineCount; }
    public int getOffLineCount() { return offLineCount; }
    public int getSharedCount() { return sharedCount; }
    public void setSharedCount(int sharedCount) { this.sharedCount = sharedCount; }
    public boolean isLogin() { return login; }
    public void setLogin(boolean login) { this.login = login; }
    public boolean isNeedUpload() { return needUpload; }
}
