package com.caltemex.liaowang.bean;

/**
 * Page of news related to an article; the list goes to the page's script as it is.
 */
public class NewsRelevantList extends PageBean<NewsRelevantList.NewsRelevantBean> {

    /**
     * These fields have no getters, so they are read only where the whole list is passed on.
     */
    public static class NewsRelevantBean extends NetBean {
        private String title;
        private String cover_img;
    }
}
