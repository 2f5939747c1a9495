package com.caltemex.liaowang.bean;

/**
 * One news channel of the main tabs; the response is an array of these.
 */
public class Menu {
    /**
     * Does not extend NetBean. The response is a bare array with no code or msg.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
