/*
 * A NetBean carrying a code, a message and an info string, all fixed at construction.
 */
package com.caltemex.liaowang.bean;

public class JSONBean extends NetBean {
    private String info;

    public JSONBean(int code, String msg, String info) {
        super(code, msg);
        this.info = info;
    }
}
