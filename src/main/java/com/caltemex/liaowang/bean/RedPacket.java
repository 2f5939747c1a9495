package com.caltemex.liaowang.bean;

/**
 * Red-packet (抽奖) state or draw result: choujiang_code/msg give the draw outcome, the *_num
 * fields the user's and the overall remaining chances, award_info the prize won.
 */
public class RedPacket extends NetBean {
    /**
     * A separate code from NetBean's code. code reports the request, while choujiang_code and
     * choujiang_msg report the draw.
     */
    private int choujiang_code;
    private String choujiang_msg;
    private int user_num;
    private int user_sum_num;
    private int surplus_num;
    private int surplus_sum_num;
    /**
     * Null when the response has no award_info, so check before reading sort or cover_img.
     */
    private AwardInfoBean award_info;

    public int getChoujiang_code() {
        return choujiang_code;
    }

    public String getChoujiang_msg() {
        return choujiang_msg;
    }

    public int getUser_num() {
        return user_num;
    }

    public int getUser_sum_num() {
        return user_sum_num;
    }

    public int getSurplus_num() {
        return surplus_num;
    }

    public int getSurplus_sum_num() {
        return surplus_sum_num;
    }

    public AwardInfoBean getAward_info() {
        return award_info;
    }

    public static class AwardInfoBean {
        private int sort;
        private String cover_img;

        public int getSort() {
            return sort;
        }

        public String getCover_img() {
            return cover_img;
        }
    }
}
