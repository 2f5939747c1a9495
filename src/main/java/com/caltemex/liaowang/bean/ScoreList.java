package com.caltemex.liaowang.bean;

/**
 * Page of score records plus the user's total score.
 */
public class ScoreList extends PageBean<ScoreList.ScoreBean> {
    /**
     * Total for the user across all pages, not the sum of this page; 0 when the key is missing.
     */
    private int sum_score;

    public int getSum_score() {
        return sum_score;
    }

    /**
     * One score record; the points are in score (from NetBean), createdt is "date time".
     */
    public static class ScoreBean extends NetBean {
        private String description;
        private String createdt;

        public String getDescription() {
            return description;
        }

        public String getCreatedt() {
            return createdt;
        }
    }
}
