/*
 * Binds home-page news rows, where each row layout holds three alternative sections: an advert
 * banner, a single-image item and a three-image set. convert picks one section per item. It shows
 * the advert when is_adv is true, the single-image item when atlas equals "0", and the three-image
 * set otherwise, then hides the other two. Images go through the shared KJBitmap. While the list
 * is scrolling, only a cached bitmap or a default is shown. When the list is idle, the image is
 * requested from the network at a fixed size.
 */
package com.caltemex.liaowang.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.utils.ColorUtils;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 首页adapter 首页栏目数据适配器
 */
public class MainItemAdapter extends KJAdapter<NewsList.NewsBean> {

	private final KJBitmap kjb = KJCore.getKJBitmap();

	public MainItemAdapter(AbsListView view, List<NewsList.NewsBean> datas) {
		super(view, datas, R.layout.item_list_main_news);
	}

	@Override
	public void convert(AdapterHolder holder, NewsList.NewsBean item,
                        boolean isScrolling) {

        // In this branch the advert wins regardless of atlas, so an advert item never reaches the
        // single-image or three-image sections.
        if (item.getIs_adv() == true) {//广告数据

            // All three containers are set here because a recycled row may have shown either of
            // the other sections last time.
            holder.getView(R.id.ll_item_list_main_news_adv_wrap).setVisibility(
                    View.VISIBLE);
            holder.getView(R.id.ll_item_list_main_news_common_container)
                    .setVisibility(View.GONE);
            holder.getView(R.id.ll_item_list_main_news_image_container)
                    .setVisibility(View.GONE);

            TextView tv_item_list_main_news_adv_title = holder
                    .getView(R.id.tv_item_list_main_news_adv_title);
            ImageView iv_item_list_main_news_adv_img = holder
                    .getView(R.id.iv_item_list_main_news_adv_img);
            TextView tv_item_list_main_news_adv_label = holder
                    .getView(R.id.tv_item_list_main_news_adv_image_label);


            //广告是否显示标题基于显示标题字段和标题是否为空
            if ((item.getDisplay_title() == 1) && (!StringUtils.isEmpty(item.getTitle()))) {
                tv_item_list_main_news_adv_label.setVisibility(View.GONE);
                holder.getView(R.id.rl_item_list_main_news_adv_title_wrap)
                        .setVisibility(View.VISIBLE);
                tv_item_list_main_news_adv_title.setText(item.getTitle());

                // The title colour changes only when a colour string is given, and
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                if (!StringUtils.isEmpty(item.getTitle_color())) {
                    tv_item_list_main_news_adv_title.setTextColor(Color.parseColor(item.getTitle_color()));
                }
            } else {//不显示广告标题
                holder.getView(R.id.rl_item_list_main_news_adv_title_wrap)
                        .setVisibility(View.GONE);
                //不显示标题时，显示标签
                tv_item_list_main_news_adv_label.setVisibility(View.VISIBLE);
                // An alpha of 160 out of 255 makes the label background about 63% opaque. It is
                // applied each time the label is shown.
                tv_item_list_main_news_adv_label.getBackground().setAlpha(160);//0~255透明度值
            }


            // 广告图片按800*200请求
            // use cache
            if (isScrolling) {
                kjb.displayCacheOrDefult(iv_item_list_main_news_adv_img,
                        item.getSlider_Coverimg(), R.drawable.default_lswb_800200);
            } else {// use network
                // Once the list is idle, the advert image is requested at 800x200 with the same
                // default drawable as a placeholder.
                kjb.display(iv_item_list_main_news_adv_img,
                        item.getSlider_Coverimg(), 800, 200,
                        R.drawable.default_lswb_800200);
            }
        } else {//普通数据
            // Calling "0".equals on the literal also covers a null atlas: a null value is not
            // equal to "0", so the item goes to the three-image branch.
            if ("0".equals(item.getAtlas())) {// 普通图片
                holder.getView(
                        R.id.ll_item_list_main_news_common_container)
                        .setVisibility(View.VISIBLE);
                holder.getView(R.id.ll_item_list_main_news_image_container)
                        .setVisibility(View.GONE);
                holder.getView(R.id.ll_item_list_main_news_adv_wrap)
                        .setVisibility(View.GONE);// 要加这句，否则有可能因为Adapter复用导致出问题

                TextView tv_item_list_main_news_common_label = holder
                        .getView(R.id.tv_item_list_main_news_common_label);

                ImageView iv_item_list_main_news_common_img = holder
                        .getView(R.id.iv_item_list_main_news_common_img);

                String cover_img = item.getCover_img();
                // use cache
                if (isScrolling) {
                    kjb.displayCacheOrDefult(iv_item_list_main_news_common_img,
                            cover_img, R.drawable.default_lswb_360270);
                } else {// use network
                    kjb.display(iv_item_list_main_news_common_img, cover_img,
                            360, 270, R.drawable.default_lswb_360270);
                }

                if (!StringUtils.isEmpty(item.getLabel_title())) {
                    tv_item_list_main_news_common_label
                            .setVisibility(View.VISIBLE);
                    tv_item_list_main_news_common_label.setText(item
                            .getLabel_title());

                    // The label colour passes through ColorUtils.isColorString before parseColor.
                    // A string that check rejects leaves the background as it was, and parseColor
                    // is never reached.
                    if (ColorUtils.isColorString(item.getLabel_color())) {
                        tv_item_list_main_news_common_label
                                .setBackgroundColor(Color.parseColor(item
                                        .getLabel_color()));
                    }
                } else {
                    tv_item_list_main_news_common_label
                            .setVisibility(View.GONE);
                }

                // holder.setText finds the view by id and sets its text, so the title and summary
                // are refreshed on every bind of this section.
                holder.setText(R.id.tv_item_list_main_news_common_title,
                        item.getTitle());
                holder.setText(R.id.tv_item_list_main_news_common_descr,
                        item.getSummary());
            } else {// 组合图片

                // In this branch the three image views show cover_img, cover_img1 and cover_img2
                // in that order.
                holder.getView(R.id.ll_item_list_main_news_adv_wrap)
                        .setVisibility(View.GONE);// 要加这句，否则有可能因为Adapter复用导致出问题
                holder.getView(R.id.ll_item_list_main_news_common_container)
                        .setVisibility(View.GONE);
                holder.getView(R.id.ll_item_list_main_news_image_container)
                        .setVisibility(View.VISIBLE);

                ImageView iv_item_list_main_news_image_img1 = holder
                        .getView(R.id.iv_item_list_main_news_image_img1);
                ImageView iv_item_list_main_news_image_img2 = holder
                        .getView(R.id.iv_item_list_main_news_image_img2);
                ImageView iv_item_list_main_news_image_img3 = holder
                        .getView(R.id.iv_item_list_main_news_image_img3);

                adjustImageHeight(iv_item_list_main_news_image_img1);
                adjustImageHeight(iv_item_list_main_news_image_img2);
                adjustImageHeight(iv_item_list_main_news_image_img3);

                String cover_img = item.getCover_img();
                String cover_img1 = item.getCover_img1();
                String cover_img2 = item.getCover_img2();

                // use cache
                if (isScrolling) {
                    kjb.displayCacheOrDefult(iv_item_list_main_news_image_img1,
                            cover_img, R.drawable.default_lswb_360270);
                    kjb.displayCacheOrDefult(iv_item_list_main_news_image_img2,
                            cover_img1, R.drawable.default_lswb_360270);
                    kjb.displayCacheOrDefult(iv_item_list_main_news_image_img3,
                            cover_img2, R.drawable.default_lswb_360270);
                } else {// use network
                    kjb.display(iv_item_list_main_news_image_img1, cover_img,
                            360, 270, R.drawable.default_lswb_360270);
                    kjb.display(iv_item_list_main_news_image_img2, cover_img1,
                            360, 270, R.drawable.default_lswb_360270);
                    kjb.display(iv_item_list_main_news_image_img3, cover_img2,
                            360, 270, R.drawable.default_lswb_360270);
                }

                // This section sets only a title. The summary is not shown for three-image items.
                holder.setText(R.id.tv_item_list_main_news_image_title,
                        item.getTitle());

            }
        }


    }


	private void adjustImageHeight(ImageView image) {
		image.getLayoutParams();
	}
}
