package com.caltemex.liaowang.bean;

/**
 * Subject (专题) page: the subject's own info plus a page of its news items.
 */
public class Subject extends PageBean<NewsList.NewsBean> {
    /**
     * Null when the response has no m_info key; the page items are the same beans as the news
     * list.
     */
    private MInfo m_info;

    public MInfo getM_info() {
        return m_info;
    }

    public static class MInfo {
        private String title;
        private String summary;
        private String cover_img;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getCover_img() {
            return cover_img;
        }
    }
}
