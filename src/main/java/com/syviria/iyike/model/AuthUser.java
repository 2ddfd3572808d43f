/*
 * Data holder for one partner account: the local user it belongs to, the partner's login and
 * profile fields, and the partner server URL.
 */
package com.syviria.iyike.model;

/**
 * A partner account the user signed in with to unlock its books (table AuthUser).
 */
public class AuthUser {
    private String userID;
    /**
     * authUserID has a getter but no setter here, so a new instance reports 0.
     */
    private int authUserID;
    private String name;
    private String account;
    private String psw;
    private int accountType;
    private int gender;
    /**
     * avatar has a getter but no setter here, so a new instance reports null.
     */
    private String avatar;
    private String serverUrl;
    /**
     * A new instance starts unauthorized (false) until setAuthorized is called.
     */
    private boolean authorized;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public int getAuthUserID() { return authUserID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPsw() { return psw; }
    public void setPsw(String psw) { this.psw = psw; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getAvatar() { return avatar; }
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    public boolean isAuthorized() { return authorized; }
    public void setAuthorized(boolean authorized) { this.authorized = authorized; }
}
