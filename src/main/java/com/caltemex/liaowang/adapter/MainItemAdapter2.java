/*
 * Binds each news entry to a row of the shared item_list_main_news layout, which holds three
 * alternative sections: an advertisement banner, a common single-image story and a three-image
 * group. convert picks one section per item, makes it visible and hides the other two, then fills
 * that section's text and starts Glide image loads with a placeholder. Image sizes come from
 * screen-width constants fixed when the class loads. The resulting LayoutParams are cached in
 * static fields, which every instance and every row reuses after the first bind of that kind.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.utils.ColorUtils;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MainItemAdapter2 extends KJAdapter<NewsList.NewsBean> {
	private final KJBitmap kjb = KJCore.getKJBitmap();
	private Context mContext;
	/**
	 * Computed once when the class is loaded, so AppContext.screenWidth must already hold the
	 * screen width by then; a later change to it is never picked up here.
	 */
	private static final int ATLAS_IMAGE_WIDTH = getAtlasImageWidth();// 固定宽度及高度
	private static final int ADV_IMAGE_WIDTH = AppContext.screenWidth - 4;// 固定宽度及高度（广告图片）
	/**
	 * Each cache holds the LayoutParams object taken from the first bound ImageView of its kind
	 * and is then set on every later image of that kind, so all such images share one object and
	 * one size.
	 */
	private static ViewGroup.LayoutParams atlasLP = null;// 组图图片LayoutParams缓存
	private static ViewGroup.LayoutParams advLP = null;// 广告图片LayoutParams缓存

	public MainItemAdapter2(Context context, AbsListView view, List<NewsList.NewsBean> mDatas) {
		super(view, mDatas, R.layout.item_list_main_news);
		this.mContext = context;
	}

	@Override
	public void convert(AdapterHolder helper, NewsList.NewsBean item, boolean b) {

		// The advert check comes first, so an advert is laid out as a banner whatever its atlas
		// value.
		if (item.getIs_adv()) {
			helper.getView(R.id.ll_item_list_main_news_adv_wrap).setVisibility(View.VISIBLE);// 显示广告
			helper.getView(R.id.ll_item_list_main_news_common_container).setVisibility(View.GONE);// 隐藏通用布局
			helper.getView(R.id.ll_item_list_main_news_image_container).setVisibility(View.GONE);// 隐藏组图布局

			TextView title_tv = helper.getView(R.id.tv_item_list_main_news_adv_title);
			ImageView img_iv = helper.getView(R.id.iv_item_list_main_news_adv_img);
			TextView img_tv = helper.getView(R.id.tv_item_list_main_news_adv_image_label);
			// The title bar is shown only when display_title is 1 and the title is non-empty;
			// otherwise the bar is hidden and the image label is shown over the banner instead.
			if (item.getDisplay_title() == 1 && !StringUtils.isEmpty(item.getTitle())) {
				img_tv.setVisibility(View.GONE);// 隐藏广告图片标签
				helper.getView(R.id.rl_item_list_main_news_adv_title_wrap).setVisibility(View.VISIBLE);// 显示广告标题栏

				title_tv.setText(item.getTitle());// 显示广告标题
				title_tv.setTextColor(ContextCompat.getColor(mContext, R.color.text));// 复用的行先恢复默认标题颜色
				if (!StringUtils.isEmpty(item.getTitle_color())) {
					// Color.parseColor throws IllegalArgumentException on a non-empty string it
					// cannot parse; such a color keeps the default set above.
					try {
						title_tv.setTextColor(Color.parseColor(item.getTitle_color()));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				helper.getView(R.id.rl_item_list_main_news_adv_title_wrap).setVisibility(View.GONE);// 隐藏广告标题栏
				img_tv.setVisibility(View.VISIBLE);// 显示广告图片标签
				// Alpha 160 out of 255 leaves the label background about 63% opaque.
				img_tv.getBackground().setAlpha(160);
			}

			if (advLP == null) {
				KJLoger.debug("init advLayoutParam");

				// Example: a screen width of 1080 gives ADV_IMAGE_WIDTH 1076, which dip2px then
				// scales by the display density; if that yields 800, the height is 800 / 4 = 200,
				// a 4:1 banner.
				int advImageWidth = DensityUtils.dip2px(mContext, ADV_IMAGE_WIDTH);
				int advImagHeight = advImageWidth / 4;

				advLP = img_iv.getLayoutParams();
				advLP.width = advImageWidth;
				advLP.height = advImagHeight;
			}
			KJLoger.debug("set advimage LayoutParam");
			img_iv.setLayoutParams(advLP);
			// 数据绑定
			Glide.with(mContext).load(item.getSlider_Coverimg()).placeholder(R.drawable.default_lswb_800200).into(img_iv);

		} else if ("0".equals(item.getAtlas())) {// 根据Atlas类型选择布局 “0代表非组图新闻”
			helper.getView(R.id.ll_item_list_main_news_common_container).setVisibility(View.VISIBLE);// 显示通用布局
			helper.getView(R.id.ll_item_list_main_news_image_container).setVisibility(View.GONE);// 隐藏组图布局
			helper.getView(R.id.ll_item_list_main_news_adv_wrap).setVisibility(View.GONE);// 隐藏广告布局

			// 声明ui
			TextView common_label_tv = helper.getView(R.id.tv_item_list_main_news_common_label);// 标签条
			ImageView common_image_iv = helper.getView(R.id.iv_item_list_main_news_common_img);// 图片
			// 声明数据
			String common_image = item.getCover_img();
			Glide.with(mContext).load(common_image).placeholder(R.drawable.default_lswb_360270).into(common_image_iv);

			// 绑定label
			if (!StringUtils.isEmpty(item.getLabel_title())) {
				common_label_tv.setVisibility(View.VISIBLE);// 显示标签条
				common_label_tv.setText(item.getLabel_title());// 绑定标签条文字
				// 绑定标签条背景色
				if (ColorUtils.isColorString(item.getLabel_color())) {
					common_label_tv.setBackgroundColor(Color.parseColor(item.getLabel_color()));
				}

			} else {

				common_label_tv.setVisibility(View.GONE);// 隐藏标签条
			}
			helper.setText(R.id.tv_item_list_main_news_common_title, item.getTitle());// 绑定标题
			helper.setText(R.id.tv_item_list_main_news_common_descr, item.getSummary());// 绑定摘要
			// An empty source or release clears the text view, so a recycled row never shows the
			// previous item's value.
			if (!StringUtils.isEmpty(item.getSource()))
				helper.setText(R.id.tv_item_list_main_news_common_source, item.getSource());// 绑定来源
			else
				helper.setText(R.id.tv_item_list_main_news_common_source, "");
			if (!StringUtils.isEmpty(item.getRelease()))
				helper.setText(R.id.tv_item_list_main_news_common_pubtime, item.getRelease()); // 绑定发布日期
			else
				helper.setText(R.id.tv_item_list_main_news_common_pubtime, "");

		} else {
			helper.getView(R.id.ll_item_list_main_news_adv_wrap).setVisibility(View.GONE);// 隐藏广告图片布局
			helper.getView(R.id.ll_item_list_main_news_common_container).setVisibility(View.GONE); // 隐藏通用布局
			helper.getView(R.id.ll_item_list_main_news_image_container).setVisibility(View.VISIBLE);// 显示组图布局

			// 声明ui
			ImageView image1_iv = helper.getView(R.id.iv_item_list_main_news_image_img1);
			ImageView image2_iv = helper.getView(R.id.iv_item_list_main_news_image_img2);
			ImageView image3_iv = helper.getView(R.id.iv_item_list_main_news_image_img3);

			adjustImageHeight(image1_iv);
			adjustImageHeight(image2_iv);
			adjustImageHeight(image3_iv);

			// 数据绑定
			String image1 = item.getCover_img();
			String image2 = item.getCover_img1();
			String image3 = item.getCover_img2();

			if (atlasLP == null) {
				// Example: a screen width of 1080 gives ATLAS_IMAGE_WIDTH 1058, scaled by dip2px;
				// if that yields 400, the height is 400 * 3 / 4 = 300, a 4:3 tile, and the integer
				// division truncates, so 401 also gives 300.
				int atlasImageWidth = DensityUtils.dip2px(mContext, ATLAS_IMAGE_WIDTH);
				int atlasImagHeight = atlasImageWidth * 3 / 4;

				atlasLP = image1_iv.getLayoutParams();
				atlasLP.width = atlasImageWidth;
				atlasLP.height = atlasImagHeight;
			}
			// Setting the one cached params object on all three images gives the tiles an
			// identical size.
			image1_iv.setLayoutParams(atlasLP);
			Glide.with(mContext).load(image1).placeholder(R.drawable.default_lswb_360270).into(image1_iv);

			image2_iv.setLayoutParams(atlasLP);
			Glide.with(mContext).load(image2).placeholder(R.drawable.default_lswb_360270).into(image2_iv);

			image3_iv.setLayoutParams(atlasLP);
			Glide.with(mContext).load(image3).placeholder(R.drawable.default_lswb_360270).into(image3_iv);

			helper.setText(R.id.tv_item_list_main_news_image_title, item.getTitle());// 绑定标题
			// As in the common layout, an empty source or release clears the view so a recycled
			// row shows nothing from another item.
			if (!StringUtils.isEmpty(item.getSource())) {
				helper.setText(R.id.tv_item_list_main_news_image_source, item.getSource());
			} else {
				helper.setText(R.id.tv_item_list_main_news_image_source, "");
			}
			if (!StringUtils.isEmpty(item.getRelease())) {
				helper.setText(R.id.tv_item_list_main_news_image_pubtime, item.getRelease());
			} else {
				helper.setText(R.id.tv_item_list_main_news_image_pubtime, "");
			}

		}

	}

	/**
	 * 仅读取图片的布局参数，不作调整
	 */
	private void adjustImageHeight(ImageView image_iv) {
		image_iv.getLayoutParams();
	}

	public static int getAtlasImageWidth() {
		// Screen width minus four fixed amounts totalling 22 (8 + 8 + 3 + 3), so 1080 gives 1058;
		// being public and static, it can be read without an adapter instance.
		return (AppContext.screenWidth - (8) - (8) - (3) - (3));
	}

}
