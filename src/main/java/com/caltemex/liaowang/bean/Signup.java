package com.caltemex.liaowang.bean;

/**
 * Sign-up (报名) response; passed whole to the page script, so info keeps the server's data as it came.
 */
public class Signup extends NetBean {
    /**
     * When parsed through JsonUtil this holds maps, lists, strings, booleans and Long or Double
     * numbers.
     */
    private Object info;

    public Object getInfo() {
        return info;
    }
}
