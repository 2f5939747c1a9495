/*
 * Binds one review entry per row of item_list_my_review: it loads the cover image with Glide, sets
 * the news title and the review text, and shows a label strip only when the entry has label text.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.ReviewList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ReviewAdapter extends KJAdapter<ReviewList.ReviewBean> {
	private final KJBitmap kjb = KJCore.getKJBitmap();
	private Context mContext;

	public ReviewAdapter(Context mContext, AbsListView view, List<ReviewList.ReviewBean> mDatas) {
		super(view, mDatas, R.layout.item_list_my_review);
		this.mContext = mContext;
	}

	@Override
	public void convert(AdapterHolder helper, ReviewList.ReviewBean item, boolean b) {
		TextView titleView = helper.getView(R.id.tv_item_list_review_title);
		ImageView imageView = helper.getView(R.id.iv_item_list_review_img);
		TextView labelTv = helper.getView(R.id.tv_item_list_review_label);
		TextView contentTv = helper.getView(R.id.tv_item_list_review_content);

		String image1 = item.getCover_img();
		String title = item.getNews_title();
		String content = item.getReview_content();

		// Glide shows the placeholder in the image view until the cover image has loaded.
		Glide.with(mContext).load(image1).placeholder(R.drawable.default_lswb_360270).into(imageView);
		titleView.setText(title);
		contentTv.setText(content);
		if (!StringUtils.isEmpty(item.getLabel_title())) {
			labelTv.setVisibility(View.VISIBLE); // 显示标签条
			labelTv.setText(item.getLabel_title());// 绑定标签条文字
			// 绑定标签条背景色
			if (!StringUtils.isEmpty(item.getLabel_color())) {
				labelTv.setBackgroundColor(Color.parseColor(item.getLabel_color()));
			}

		} else {

			labelTv.setVisibility(View.GONE);// 隐藏标签条
		}
	}
}
