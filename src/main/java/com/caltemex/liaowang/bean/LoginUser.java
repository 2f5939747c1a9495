/*
 * Holds the logged-in user's id, head image, nickname and mobile. Only the head image and nickname
 * have setters, so those two can change after the object is parsed.
 */
package com.caltemex.liaowang.bean;

/**
 * The logged-in user, kept by AppContext as JSON.
 */
public class LoginUser {
    private String user_id;
    private String head_img;
    private String nick_name;
    private String mobile;

    public String getUser_id() {
        return user_id;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getMobile() {
        return mobile;
    }
}
