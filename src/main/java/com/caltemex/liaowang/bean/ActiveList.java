/*
 * Paged list of records: PageBean is typed with the nested ActiveBean, which repeats the fields
 * and accessors of Active.ActiveBean as a separate type.
 */
package com.caltemex.liaowang.bean;

import org.kymjs.kjframe.utils.StringUtils;

public class ActiveList extends PageBean<ActiveList.ActiveBean> {
    /**
     * Static nested and a NetBean, so each list entry inherits NetBean's members alongside its own
     * fields.
     */
    public static class ActiveBean extends NetBean {
        private String title;
        private String content;
        private String summary;
        private String cover_img;
        /**
         * visit_num and is_remote are ints that stay 0 when never set.
         */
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
         * Returns the stored path plus "!w360" when it is non-empty, for example "b.png" becomes
         * "b.png!w360". A null or empty value passes through unchanged, and the setter stores its
         * argument as given.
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

        /**
         * Both dates are kept as the strings received; nothing here parses them or checks their
         * format.
         */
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
