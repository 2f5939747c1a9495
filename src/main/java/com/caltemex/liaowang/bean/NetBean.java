package com.caltemex.liaowang.bean;

/**
 * Base of every response bean: status code, message, the score awarded by the action and the
 * record id.
 */
public class NetBean {
    /**
     * Keys missing from a response leave the default values, so a missing code reads as 0 and a
     * missing msg as null.
     */
    private int code;
    private String msg;
    private int score;
    private int id;

    public NetBean() {
    }

    public NetBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getScore() {
        return score;
    }

    /**
     * A primitive int, so callers can compare it with an Integer by value.
     */
    public int getId() {
        return id;
    }
}
