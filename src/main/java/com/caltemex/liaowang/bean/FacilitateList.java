package com.caltemex.liaowang.bean;

/**
 * List of convenience services (便民), each a titled icon linking to a web page.
 */
public class FacilitateList extends PageBean<FacilitateList.FacilitateBean> {

    /**
     * Unlike the other list items, this does not extend NetBean, so it has no code, msg, score or
     * id.
     */
    public static class FacilitateBean {
        private String title;
        private String icon;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
