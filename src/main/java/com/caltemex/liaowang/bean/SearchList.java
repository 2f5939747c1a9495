/*
 * Holds one page of search hits parsed from JSON, with paging taken from PageBean and each hit a
 * read-only SearchBean.
 */
package com.caltemex.liaowang.bean;

/**
 * Page of search results.
 */
public class SearchList extends PageBean<SearchList.SearchBean> {

    /**
     * Fields are filled only by reflection-based parsing. With JsonUtil's Gson, each field name
     * must equal its JSON key exactly, since no naming policy is set.
     */
    public static class SearchBean extends NetBean {
        private String cover_img;
        private String title;
        private String label_title;
        private String label_color;
        /**
         * A key missing from the JSON leaves type, list_type, list_id or is_remote at 0, which
         * reads the same as a sent 0.
         */
        private int type;
        private int list_type;
        private int list_id;
        private int is_remote;
        private String remote_url;

        public String getCover_img() {
            return cover_img;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel_title() {
            return label_title;
        }

        public String getLabel_color() {
            return label_color;
        }

        public int getType() {
            return type;
        }

        public int getList_type() {
            return list_type;
        }

        public int getList_id() {
            return list_id;
        }

        public int getIs_remote() {
            return is_remote;
        }

        public String getRemote_url() {
            return remote_url;
        }
    }
}
