package com.caltemex.liaowang.bean;

/**
 * Image upload response: url of the stored image (avatar or sign-up picture).
 */
public class UserProtrait extends NetBean {
    /**
     * Null when the response has no url key.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
