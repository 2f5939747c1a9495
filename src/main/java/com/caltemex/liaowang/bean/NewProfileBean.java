/*
 * Profile response whose info object carries mobile, nickname and email, each read-only through
 * getters; code and message come from NetBean.
 */
package com.caltemex.liaowang.bean;

/**
 * Profile response: info holds the editable profile fields.
 */
public class NewProfileBean extends NetBean {
    private Profile info;

    public Profile getInfo() {
        return info;
    }

    public static class Profile {
        private String mobile;
        private String nick_name;
        private String email;

        public String getMobile() {
            return mobile;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getEmail() {
            return email;
        }
    }
}
