package com.caltemex.liaowang.bean;

import java.util.List;

/**
 * One page of a list response: the items plus the current page, the page count and the total
 * number of items.
 */
public class PageBean<T> extends NetBean {
    /**
     * May be null when the response has no list. count is the total across all pages, not
     * list.size().
     */
    private List<T> list;
    private int now_page;
    private int sum_page;
    private int count;

    public List<T> getList() {
        return list;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getSum_page() {
        return sum_page;
    }

    public int getCount() {
        return count;
    }
}
