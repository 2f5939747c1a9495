package com.caltemex.liaowang.bean;

/**
 * Page of games, each an icon linking to a web page.
 */
public class GameList extends PageBean<GameList.GameBean> {

    /**
     * Extends NetBean, so each game also carries code, msg, score and id.
     */
    public static class GameBean extends NetBean {
        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
