/*
 * Paged list of award entries built on PageBean; each entry is an AwardBean of six string fields
 * with plain accessors.
 */
package com.caltemex.liaowang.bean;

public class AwardList extends PageBean<AwardList.AwardBean> {
    /**
     * An inner, non-static class: each AwardBean holds a reference to an enclosing AwardList and
     * can only be created through one, as list.new AwardBean().
     */
    public class AwardBean extends NetBean {
        private String choujiang_title;
        private String award_name;
        private String award_explain;
        /**
         * The time fields are strings stored as received, with no parsing or ordering done here.
         */
        private String create_time;
        private String award_code;
        private String award_stop_time;

        public String getChoujiang_title() {
            return choujiang_title;
        }

        public void setChoujiang_title(String choujiang_title) {
            this.choujiang_title = choujiang_title;
        }

        public String getAward_name() {
            return award_name;
        }

        public void setAward_name(String award_name) {
            this.award_name = award_name;
        }

        public String getAward_explain() {
            return award_explain;
        }

        public void setAward_explain(String award_explain) {
            this.award_explain = award_explain;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * award_code is a string, so leading zeros or letters are kept exactly as given.
         */
        public String getAward_code() {
            return award_code;
        }

        public void setAward_code(String award_code) {
            this.award_code = award_code;
        }

        public String getAward_stop_time() {
            return award_stop_time;
        }

        public void setAward_stop_time(String award_stop_time) {
            this.award_stop_time = award_stop_time;
        }
    }
}
