/*
 * Binds news entries to rows of item_list_main_news using two of its sections: the common
 * single-image story when atlas is "0" and the three-image group otherwise. Images go through the
 * shared KJBitmap from KJCore. The isScrolling flag passed to convert decides, on each bind,
 * whether only cached images are shown or a full display at 360 by 270 is requested. The
 * advertisement section of that layout is never touched here.
 */
package com.caltemex.liaowang.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class RefreshListAdapter extends KJAdapter<NewsList.NewsBean>{
	private final KJBitmap kjb = KJCore.getKJBitmap();

	public RefreshListAdapter(AbsListView view, List<NewsList.NewsBean> mDatas) {
		super(view, mDatas, R.layout.item_list_main_news);
	}

	@Override
	public void convert(AdapterHolder helper, NewsList.NewsBean item, boolean isScrolling) {
		
		// A null atlas or any value other than "0" leads to the three-image group.
		if("0".equals(item.getAtlas())){//根据Atlas类型选择布局 “0代表非组图新闻”
			helper.getView(R.id.ll_item_list_main_news_common_container).setVisibility(View.VISIBLE);//显示通用布局
			helper.getView(R.id.ll_item_list_main_news_image_container).setVisibility(View.GONE);//隐藏组图布局
			
			//声明ui
			TextView common_label_tv = helper.getView(R.id.tv_item_list_main_news_common_label);//标签条 
			ImageView common_image_iv = helper.getView(R.id.iv_item_list_main_news_common_img);//图片
			
			//声明数据
			String common_image = item.getCover_img();
			// When isScrolling is true only a cached image or the default is shown, so no network load
			// starts during that bind.
			if (isScrolling) {
				kjb.displayCacheOrDefult(common_image_iv, common_image, R.drawable.default_lswb_360270);
			} else {
				// 360 and 270 are passed to KJBitmap as the width and height for every image this
				// adapter displays.
				kjb.display(common_image_iv, common_image, 360, 270,
						R.drawable.default_lswb_360270);
			}
			//绑定label
			common_label_tv.setVisibility(StringUtils.isEmpty(item.getLabel_title()) ? View.GONE : View.VISIBLE);//有标签文字时显示标签条
			common_label_tv.setText(item.getLabel_title());
			// Only emptiness is checked, so Color.parseColor throws on a malformed non-empty
			// color. An empty color restores the layout's background.
			if(!StringUtils.isEmpty(item.getLabel_color()))
				common_label_tv.setBackgroundColor(Color.parseColor(item.getLabel_color()));
			else
				common_label_tv.setBackgroundResource(R.color.primary);
			helper.setText(R.id.tv_item_list_main_news_common_title, item.getTitle());//绑定标题
			helper.setText(R.id.tv_item_list_main_news_common_descr, item.getSummary());//绑定摘要
			
		}else{
			helper.getView(R.id.ll_item_list_main_news_common_container).setVisibility(View.GONE); // 隐藏通用布局
			helper.getView(R.id.ll_item_list_main_news_image_container).setVisibility(View.VISIBLE);//显示组图布局
			
			//声明ui
			ImageView image1_iv = helper.getView(R.id.iv_item_list_main_news_image_img1);
			ImageView image2_iv = helper.getView(R.id.iv_item_list_main_news_image_img2);
			ImageView image3_iv = helper.getView(R.id.iv_item_list_main_news_image_img3);
			
			adjustImageHeight(image1_iv);
			adjustImageHeight(image2_iv);
			adjustImageHeight(image3_iv);
			
			//数据绑定
			String image1 = item.getCover_img();
			String image2 = item.getCover_img1();
			String image3 = item.getCover_img2();
			// The same scrolling choice applies to all three tiles together, so they switch
			// between cache-only and full display as one.
			if (isScrolling) {
				kjb.displayCacheOrDefult(image1_iv, image1, R.drawable.default_lswb_360270);
				kjb.displayCacheOrDefult(image2_iv, image2, R.drawable.default_lswb_360270);
				kjb.displayCacheOrDefult(image3_iv, image3, R.drawable.default_lswb_360270);
			} else {
				kjb.display(image1_iv, image1, 360, 270,
						R.drawable.default_lswb_360270);
				kjb.display(image2_iv, image2, 360, 270,
						R.drawable.default_lswb_360270);
				kjb.display(image3_iv, image3, 360, 270,
						R.drawable.default_lswb_360270);
			}
			// Only the title is bound in this branch; the group section's source and date views
			// are not set by this adapter.
			helper.setText(R.id.tv_item_list_main_news_image_title, item.getTitle());//绑定标题
			
		}

	}
	
	/**
	 * 仅读取图片的布局参数，不作调整
	 */
	private void adjustImageHeight(ImageView image_iv) {
		image_iv.getLayoutParams();
	}

}
