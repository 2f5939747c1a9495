/*
 * Paged list on PageBean whose HistoryBean entries have the same fields and accessors as
 * FavoriteList.FavoriteBean, but as a distinct type.
 */
package com.caltemex.liaowang.bean;

import org.kymjs.kjframe.utils.StringUtils;

public class HistoryList extends PageBean<HistoryList.HistoryBean> {

    /**
     * Inner, not static, so each HistoryBean is tied to an enclosing HistoryList instance and
     * holds a reference to it.
     */
    public class HistoryBean extends NetBean {
        private String article_title;
        private String cover_img;

        private int is_remote;
        private String remote_url;
        private String label_title;
        private String label_color;

        /**
         * type and news_id are ints that default to 0 when absent; create_date stays a raw string.
         */
        private int type;
        private String create_date;
        private int news_id;

        public int getNews_id() {
            return news_id;
        }

        public void setNews_id(int news_id) {
            this.news_id = news_id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getArticle_title() {
            return article_title;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        /**
         * Appends "!w360" only to a non-empty stored path, so "d.jpg" becomes "d.jpg!w360"; null
         * or "" is returned as is, so callers still need their own empty check.
         */
        public String getCover_img() {
            if (!StringUtils.isEmpty(cover_img)) {
                return cover_img + "!w360";
            }
            return cover_img;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public int getIs_remote() {
            return is_remote;
        }

        public void setIs_remote(int is_remote) {
            this.is_remote = is_remote;
        }

        public String getRemote_url() {
            return remote_url;
        }

        public void setRemote_url(String remote_url) {
            this.remote_url = remote_url;
        }

        /**
         * The label title and color come back exactly as stored; no color parsing happens in this
         * bean.
         */
        public String getLabel_title() {
            return label_title;
        }

        public void setLabel_title(String label_title) {
            this.label_title = label_title;
        }

        public String getLabel_color() {
            return label_color;
        }

        public void setLabel_color(String label_color) {
            this.label_color = label_color;
        }
    }

}
