package com.caltemex.liaowang.bean;

/**
 * Page of the user's news tips (爆料) and their handling status.
 */
public class HittopList extends PageBean<HittopList.HittopBean> {

    public static class HittopBean extends NetBean {
        private String title;
        /**
         * Kept as the server's string, not parsed into a date.
         */
        private String create_time;
        /**
         * A String, since it is shown as text.
         */
        private String status;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }
    }
}
