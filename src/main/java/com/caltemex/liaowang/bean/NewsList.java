package com.caltemex.liaowang.bean;

import com.caltemex.liaowang.AppConfig;

import org.kymjs.kjframe.utils.StringUtils;

import java.util.List;

/**
 * Main feed page: the news items, the slider items, the adverts to insert into the list, and the
 * id of the last item for the next request.
 */
public class NewsList extends PageBean<NewsList.NewsBean> {
    /**
     * slide_list and adv_list are each an object holding a list, not an array themselves. Either,
     * or its list, may be null.
     */
    private ItemList slide_list;
    private ItemList adv_list;
    private int last_id;

    public ItemList getSlide_list() {
        return slide_list;
    }

    public ItemList getAdv_list() {
        return adv_list;
    }

    public int getLast_id() {
        return last_id;
    }

    /**
     * An object holding a list of NewsBean, as the slide_list and adv_list keys carry it.
     */
    public static class ItemList {
        private List<NewsBean> list;

        public List<NewsBean> getList() {
            return list;
        }
    }

    /**
     * One feed item. atlas is a String here ("0" means not a picture set), unlike News.NewsBean.
     * An advert carries position, its 1-based place in the list.
     */
    public static class NewsBean extends NetBean {
        /**
         * Has a setter, so an item can be marked as an advert after parsing.
         */
        private boolean is_adv;
        private int display_title;
        private String title;
        private String title_color;
        /**
         * Compare with the string "0", not a number.
         */
        private String atlas;
        private String cover_img;
        private String cover_img1;
        private String cover_img2;
        private String label_title;
        private String label_color;
        private String summary;
        private String source;
        private String release;
        private String click_url;
        private int list_type;
        private int list_id;
        private int is_remote;
        private String remote_url;
        /**
         * Only meaningful for adverts, and 1-based, so position 1 is the first row.
         */
        private int position;

        public boolean getIs_adv() {
            return is_adv;
        }

        public void setIs_adv(boolean is_adv) {
            this.is_adv = is_adv;
        }

        public int getDisplay_title() {
            return display_title;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_color() {
            return title_color;
        }

        /**
         * The slider image: cover_img with "!w800" appended when it is not empty.
         */
        public String getSlider_Coverimg() {
            // A null or empty cover_img is returned unchanged, so no bare suffix is produced. For
            // example, "a.jpg" becomes "a.jpg!w800".
            if (!StringUtils.isEmpty(cover_img)) {
                return cover_img + AppConfig.LIST_SLIDER_NEWS_COVER_IMAGE_SUFFIX;
            }
            return cover_img;
        }

        public String getAtlas() {
            return atlas;
        }

        public String getCover_img() {
            return cover_img;
        }

        public String getCover_img1() {
            return cover_img1;
        }

        public String getCover_img2() {
            return cover_img2;
        }

        public String getLabel_title() {
            return label_title;
        }

        public String getLabel_color() {
            return label_color;
        }

        public String getSummary() {
            return summary;
        }

        public String getSource() {
            return source;
        }

        public String getRelease() {
            return release;
        }

        public String getClick_url() {
            return click_url;
        }

        public int getList_type() {
            return list_type;
        }

        public int getList_id() {
            return list_id;
        }

        public int getIs_remote() {
            return is_remote;
        }

        public String getRemote_url() {
            return remote_url;
        }

        public int getPosition() {
            return position;
        }
    }
}
