/*
 * Holds one page of review items parsed from JSON, with paging taken from PageBean and each item a
 * read-only ReviewBean.
 */
package com.caltemex.liaowang.bean;

/**
 * Page of the user's own comments, each with the article it was made on.
 */
public class ReviewList extends PageBean<ReviewList.ReviewBean> {

    /**
     * There are no setters, so values arrive only through reflection-based parsing. JsonUtil's
     * Gson sets no naming policy and fills each field from the JSON key of the same name, so
     * renaming a field here stops it matching its key.
     */
    public static class ReviewBean extends NetBean {
        private String cover_img;
        private String news_title;
        private String review_content;
        private String label_title;
        private String label_color;
        /**
         * If the JSON lacks news_id, type or is_remote, Gson leaves the int at 0, so 0 cannot be
         * told apart from an absent key.
         */
        private int news_id;
        private int type;
        private int is_remote;
        private String remote_url;

        public String getCover_img() {
            return cover_img;
        }

        public String getNews_title() {
            return news_title;
        }

        public String getReview_content() {
            return review_content;
        }

        public String getLabel_title() {
            return label_title;
        }

        public String getLabel_color() {
            return label_color;
        }

        public int getNews_id() {
            return news_id;
        }

        public int getType() {
            return type;
        }

        public int getIs_remote() {
            return is_remote;
        }

        public String getRemote_url() {
            return remote_url;
        }
    }
}
