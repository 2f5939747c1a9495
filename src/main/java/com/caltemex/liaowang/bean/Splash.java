package com.caltemex.liaowang.bean;

import com.caltemex.liaowang.utils.JsonUtil;

/**
 * Start-up advert response: info holds the advert.
 */
public class Splash extends NetBean {
    private SplashBean info;

    public SplashBean getInfo() {
        return info;
    }

    /**
     * The advert: shown when status is "1", for stop_time milliseconds; url is opened on a tap.
     */
    public static class SplashBean {
        /**
         * Kept as a string and compared with "1", so the numeric 1 and "1" must both come through
         * as text.
         */
        private String status;
        /**
         * Milliseconds; 0 when the key is missing.
         */
        private long stop_time;
        private String pic_url;
        private String bg_url;
        private String url;

        public String getStatus() {
            return status;
        }

        public long getStop_time() {
            return stop_time;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getBg_url() {
            return bg_url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The bean as JSON; SplashActivity parses it back from the intent extra.
         */
        @Override
        public String toString() {
            // The result must parse back into SplashBean, so every field has to stay a type Gson
            // can read.
            return JsonUtil.toJson(this);
        }
    }
}
