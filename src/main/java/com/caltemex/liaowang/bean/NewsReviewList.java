package com.caltemex.liaowang.bean;

/**
 * Page of comments on an article.
 */
public class NewsReviewList extends PageBean<NewsReviewList.NewsReviewBean> {

    /**
     * One comment, with its like state and an optional reply.
     */
    public static class NewsReviewBean extends NetBean {
        private String user_img;
        private String nick_name;
        private String create_date;
        private String review_content;
        /**
         * like and reply are null when the response leaves them out.
         */
        private Like like;
        private Reply reply;

        public String getUser_img() {
            return user_img;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getReview_content() {
            return review_content;
        }

        public Like getLike() {
            return like;
        }

        public Reply getReply() {
            return reply;
        }
    }

    /**
     * status 1 means the user has liked the comment; count is the number of likes.
     */
    public static class Like {
        /**
         * Status and count are separate, so a like change needs both: status set to 1 and count
         * raised, for example from 4 to 5.
         */
        private int status;
        private int count;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public static class Reply {
        private String text;

        public String getText() {
            return text;
        }
    }
}
