/*
 * Response wrapper for a single record: this NetBean subclass holds the record in info as an
 * ActiveBean, a plain holder of strings and ints read and written through accessors.
 */
package com.caltemex.liaowang.bean;

import org.kymjs.kjframe.utils.StringUtils;

public class Active extends NetBean {

    /**
     * Null until setInfo is called; getInfo returns whatever was last stored.
     */
    private ActiveBean info;

    public ActiveBean getInfo() {
        return info;
    }

    public void setInfo(ActiveBean info) {
        this.info = info;
    }

    /**
     * Static nested, so it can be created without an enclosing Active. It extends NetBean itself,
     * so each record also inherits NetBean's members.
     */
    public static class ActiveBean extends NetBean {
        private String title;
        private String content;
        private String summary;
        private String cover_img;

        private int visit_num;
        private int is_remote;
        private String remote_url;
        private String release_date;
        private String release_datetime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /**
         * Appends the fixed suffix "!w360" to a non-empty stored path, so "a.jpg" comes back as
         * "a.jpg!w360"; null or empty is returned as stored. setCover_img stores its argument raw,
         * so writing a read value back adds the suffix a second time.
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

        public int getVisit_num() {
            return visit_num;
        }

        public void setVisit_num(int visit_num) {
            this.visit_num = visit_num;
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

        public String getRelease_date() {
            return release_date;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        public String getRelease_datetime() {
            return release_datetime;
        }

        public void setRelease_datetime(String release_datetime) {
            this.release_datetime = release_datetime;
        }
    }

}
