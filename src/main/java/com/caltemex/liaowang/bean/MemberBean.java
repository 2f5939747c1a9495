/*
 * Member-centre response with an info object of user id, nickname and head image; Info has no
 * getters.
 */
package com.caltemex.liaowang.bean;

/**
 * Member-centre info response.
 */
public class MemberBean extends NetBean {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String user_id;
        private String nick_name;
        private String head_img;
    }
}
