package com.caltemex.liaowang.bean;

/**
 * Sign-in (签到) response: status 1 means already signed in today.
 */
public class SignBean extends NetBean {
    /**
     * 0 when the key is missing, which reads as not yet signed in.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
