/*
 * Response wrapper for one news article: this NetBean subclass holds the article in info as a
 * NewsBean. NewsBean's fields cover text, media, labels, feature switches and related ids, each
 * with a plain getter and setter. Like data lives in a separate LikeBean, which NewsBean
 * references and which is Serializable on its own. No method here computes or validates anything;
 * every accessor reads or writes its field directly.
 */
package com.caltemex.liaowang.bean;

import java.io.Serializable;

public class News extends NetBean {

    /**
     * Null until setInfo is called; getInfo returns the stored reference.
     */
    private NewsBean info;

    public NewsBean getInfo() {
        return info;
    }

    public void setInfo(NewsBean info) {
        this.info = info;
    }

    /**
     * A static nested NetBean, so it can be created without a News around it and it inherits
     * NetBean's members.
     */
    public static class NewsBean extends NetBean {
        private String title;
        private int menu_id;
        private String menu_name;
        private String source;
        private String summary;
        private String cover_img;
        private int visit_num;
        private int is_remote;
        private String remote_url;
        /**
         * release_datetime, release_date, release and create_time are four separate strings, each
         * stored as received.
         */
        private String release_datetime;
        private int is_favorite;
        private String release_date;
        private String release;
        private String create_time;
        private String label_title;
        private String label_color;
        /**
         * atlas is an int flag, stored next to cover_img1 and cover_img2, the extra image paths
         * beside cover_img.
         */
        private int atlas;
        private String cover_img1;
        private String cover_img2;
        private String content;
        private String templete_url;

        /**
         * The video fields are an int video flag, a preview picture path and two URLs, one for
         * each container format named in its field.
         */
        private String video_pic;
        private int video;
        private String video_ogg_url;
        private String video_mp4_url;

        /**
         * Each feature below is an int switch plus, where present, an int id; all of them default
         * to 0 when never set.
         */
        private int choujiang;
        private int choujiang_id;
        private int comment_status;

        private int vote;
        private int vote_id;
        private int signup;
        private int signup_id;

        /**
         * Null unless set; NewsBean never creates its own LikeBean.
         */
        private LikeBean like;

        /**
         * keywords, news_title and review_content are free strings with no length or format rule
         * here.
         */
        private String keywords;
        private String news_title;
        /**
         * news_id is a String here, while the favorite and history beans keep it as an int.
         */
        private String news_id;
        private String review_content;

        /**
         * is_vr is an int flag like the others and defaults to 0.
         */
        private int is_vr;

        /**
         * Returns the held LikeBean reference itself, so changes made through it are seen by this
         * NewsBean.
         */
        public LikeBean getLike() {
            return like;
        }

        public void setLike(LikeBean like) {
            this.like = like;
        }

        public String getTemplete_url() {
            return templete_url;
        }

        public void setTemplete_url(String templete_url) {
            this.templete_url = templete_url;
        }

        public int getVote() {
            return vote;
        }

        public void setVote(int vote) {
            this.vote = vote;
        }

        public int getVote_id() {
            return vote_id;
        }

        public void setVote_id(int vote_id) {
            this.vote_id = vote_id;
        }

        public int getSignup() {
            return signup;
        }

        public void setSignup(int signup) {
            this.signup = signup;
        }

        public int getSignup_id() {
            return signup_id;
        }

        public void setSignup_id(int signup_id) {
            this.signup_id = signup_id;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public String getVideo_pic() {
            return video_pic;
        }

        public void setVideo_pic(String video_pic) {
            this.video_pic = video_pic;
        }

        public String getVideo_ogg_url() {
            return video_ogg_url;
        }

        public void setVideo_ogg_url(String video_ogg_url) {
            this.video_ogg_url = video_ogg_url;
        }

        public String getVideo_mp4_url() {
            return video_mp4_url;
        }

        public void setVideo_mp4_url(String video_mp4_url) {
            this.video_mp4_url = video_mp4_url;
        }

        public int getChoujiang() {
            return choujiang;
        }

        public void setChoujiang(int choujiang) {
            this.choujiang = choujiang;
        }

        public int getChoujiang_id() {
            return choujiang_id;
        }

        public void setChoujiang_id(int choujiang_id) {
            this.choujiang_id = choujiang_id;
        }

        public int getComment_status() {
            return comment_status;
        }

        public void setComment_status(int comment_status) {
            this.comment_status = comment_status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getMenu_id() {
            return menu_id;
        }

        public void setMenu_id(int menu_id) {
            this.menu_id = menu_id;
        }

        public String getMenu_name() {
            return menu_name;
        }

        public void setMenu_name(String menu_name) {
            this.menu_name = menu_name;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /**
         * Returns cover_img unchanged; unlike the list beans in this package, it adds no "!w360"
         * suffix.
         */
        public String getCover_img() {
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

        public String getRelease_datetime() {
            return release_datetime;
        }

        public void setRelease_datetime(String release_datetime) {
            this.release_datetime = release_datetime;
        }

        /**
         * is_favorite is a plain int, and the setter stores any value, not only 0 or 1.
         */
        public int getIs_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(int is_favorite) {
            this.is_favorite = is_favorite;
        }

        public String getRelease_date() {
            return release_date;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        public String getRelease() {
            return release;
        }

        public void setRelease(String release) {
            this.release = release;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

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

        /**
         * Returned as an int; callers decide how its values select a layout.
         */
        public int getAtlas() {
            return atlas;
        }

        public void setAtlas(int atlas) {
            this.atlas = atlas;
        }

        public String getCover_img1() {
            return cover_img1;
        }

        public void setCover_img1(String cover_img1) {
            this.cover_img1 = cover_img1;
        }

        public String getCover_img2() {
            return cover_img2;
        }

        public void setCover_img2(String cover_img2) {
            this.cover_img2 = cover_img2;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public String getNews_title() {
            return news_title;
        }

        public void setNews_title(String news_title) {
            this.news_title = news_title;
        }

        /**
         * Returns the id as a String, so numeric comparisons need parsing first.
         */
        public String getNews_id() {
            return news_id;
        }

        public void setNews_id(String news_id) {
            this.news_id = news_id;
        }

        public String getReview_content() {
            return review_content;
        }

        public void setReview_content(String review_content) {
            this.review_content = review_content;
        }

        public int getIs_vr() {
            return is_vr;
        }

        public void setIs_vr(int is_vr) {
            this.is_vr = is_vr;
        }
    }

    /**
     * Static and Serializable on its own; it holds a like status flag and a like count and can be
     * built with or without starting values.
     */
    public static class LikeBean implements Serializable {
        private int like_status;
        private int like_count;

        /**
         * Sets both fields to 0, the values Java would assign anyway, so new LikeBean() matches
         * new LikeBean(0, 0).
         */
        public LikeBean() {
            like_status = 0;
            like_count = 0;
        }

        /**
         * Stores both values as given with no range check, so a negative count is kept.
         */
        public LikeBean(int like_status, int like_count) {
            this.like_status = like_status;
            this.like_count = like_count;
        }

        public int getLike_status() {
            return like_status;
        }

        public void setLike_status(int like_status) {
            this.like_status = like_status;
        }

        public int getLike_count() {
            return like_count;
        }

        /**
         * The count setter stores any int; incrementing or decrementing is left to callers.
         */
        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }
    }
}
