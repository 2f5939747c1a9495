package com.caltemex.liaowang.bean;

/**
 * The logged-in user as handed to page scripts: a copy of LoginUser's fields under code 0, so a
 * script tells it from the error beans sent through the same callback.
 */
public class WebUser extends NetBean {
    private String user_id;
    private String head_img;
    private String nick_name;
    private String mobile;

    /**
     * The fields are copied once here, so later changes to user don't show; user must not be null.
     */
    public WebUser(LoginUser user) {
        this.user_id = user.getUser_id();
        this.head_img = user.getHead_img();
        this.nick_name = user.getNick_name();
        this.mobile = user.getMobile();
    }
}
