/*
 * Mutable bean with a getter and a setter for each field and no validation. AccountStore returns
 * lists of it, which XYChangeAccountActivity sorts by time and deletes by phone. The six-argument
 * constructor fills the login fields and marks name as plain text, while autoToken is set only
 * through its setter.
 */
package com.xy.common.xysdk.entity;

/**
 * A saved login as AccountStore keeps it. phone is the account or phone number, name the password
 * (account logins), time the login time in ms, type "0" account or "1" phone. fullName "1" marks
 * name as plain text.
 */
public class AccountEntry {
    private String phone;
    private String name;
    /**
     * The sort key in XYChangeAccountActivity: a larger value is newer and is listed first.
     */
    private long time;
    private String uid;
    private String token;
    private String type;
    private String fullName;
    /**
     * Neither constructor sets this field; only setAutoToken does.
     */
    private String autoToken;

    /**
     * Leaves every field null or 0, including fullName, unlike the six-argument constructor.
     */
    public AccountEntry() {
    }

    public AccountEntry(String phone, String name, long time, String uid, String token, String type) {
        this.phone = phone;
        this.name = name;
        this.time = time;
        this.uid = uid;
        this.token = token;
        this.type = type;
        // Every entry built through this constructor is marked plain text; entries built empty
        // keep null until setFullName.
        this.fullName = "1";
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }
}
