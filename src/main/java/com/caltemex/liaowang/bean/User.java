package com.caltemex.liaowang.bean;

/**
 * Login / register response: info holds the logged-in user.
 */
public class User extends NetBean {
    /**
     * Null when the response has no info key.
     */
    private LoginUser info;

    public LoginUser getInfo() {
        return info;
    }
}
