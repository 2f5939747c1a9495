/*
 * Binds topic list rows from NewsList.NewsBean into item_list_subject, which holds two alternative
 * layouts. An atlas equal to "0" shows the single-image layout with title, summary, cover and an
 * optional colored label; any other value shows the three-image layout with a title. The
 * three-image size is computed once into a static LayoutParams that every instance shares and that
 * all three image views reuse.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SubjectAdapter extends KJAdapter<NewsList.NewsBean> {

    /**
     * Screen width minus 22, split three ways, computed when the class loads, so
     * AppContext.screenWidth must already be set; for a width of 360 it is (360 - 22) / 3 = 112.
     */
    private static final int ATLAS_IMAGE_WIDTH = (AppContext.screenWidth - 8 - 8 - 3 - 3) / 3;
    /**
     * Built lazily on the first three-image row and then kept for the life of the process across
     * all adapter instances.
     */
    private static ViewGroup.LayoutParams atlasLP = null;
    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;

    public SubjectAdapter(Context context, AbsListView view, List list) {
        super(view, list, R.layout.item_list_subject);
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, NewsList.NewsBean item, boolean isScrolling) {
        // "0".equals also tolerates a null atlas, which falls through to the three-image branch.
        if ("0".equals(item.getAtlas())) {
            // Both containers are set on every bind, so exactly one of the two layouts is visible
            // for the row.
            holder.getView(R.id.ll_item_list_common_subject).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_item_list_image_subject).setVisibility(View.GONE);

            TextView tv_item_list_common_subject_title = holder.getView(R.id.tv_item_list_common_subject_title);
            TextView tv_item_list_common_subject_descr = holder.getView(R.id.tv_item_list_common_subject_descr);
            ImageView iv_item_list_common_subject_img = holder.getView(R.id.iv_item_list_common_subject_img);
            TextView tv_item_list_common_subject_label = holder.getView(R.id.tv_item_list_common_subject_label);

            String cover_img = item.getCover_img();
            String title = item.getTitle();
            String summary = item.getSummary();

            Glide.with(mContext)
                    .load(cover_img)
                    .placeholder(R.drawable.default_lswb_360270)
                    .into(iv_item_list_common_subject_img);
            tv_item_list_common_subject_title.setText(title);
            tv_item_list_common_subject_descr.setText(summary);

            String label_title = item.getLabel_title();
            // Same label rule as the search rows: shown only for a non-empty title, and colored
            // only for a non-empty color, which Color.parseColor must be able to read.
            if (!StringUtils.isEmpty(label_title)) {
                tv_item_list_common_subject_label.setVisibility(View.VISIBLE);
                tv_item_list_common_subject_label.setText(label_title);
                String label_color = item.getLabel_color();
                if (!StringUtils.isEmpty(label_color)) {
                    tv_item_list_common_subject_label.setBackgroundColor(Color.parseColor(label_color));
                }
            } else {
                tv_item_list_common_subject_label.setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.ll_item_list_common_subject).setVisibility(View.GONE);
            holder.getView(R.id.ll_item_list_image_subject).setVisibility(View.VISIBLE);

            ImageView iv_item_list_image_subject_img1 = holder.getView(R.id.iv_item_list_image_subject_img1);
            ImageView iv_item_list_image_subject_img2 = holder.getView(R.id.iv_item_list_image_subject_img2);
            ImageView iv_item_list_image_subject_img3 = holder.getView(R.id.iv_item_list_image_subject_img3);

            // The three images come from cover_img, cover_img1 and cover_img2, in that order.
            String cover_img1 = item.getCover_img();
            String cover_img2 = item.getCover_img1();
            String cover_img3 = item.getCover_img2();

            // dip2px treats ATLAS_IMAGE_WIDTH as dp; with density 2.0, 112 becomes 224 px wide and
            // 224 * 3 / 4 = 168 px high, a 4:3 box.
            if (atlasLP == null) {
                int imageWidth = DensityUtils.dip2px(mContext, ATLAS_IMAGE_WIDTH);
                int imageHeight = imageWidth * 3 / 4;
                // The first image view's own LayoutParams object is changed in place and then set
                // on all three views, so they always share one size.
                atlasLP = iv_item_list_image_subject_img1.getLayoutParams();
                atlasLP.width = imageWidth;
                atlasLP.height = imageHeight;
            }

            iv_item_list_image_subject_img1.setLayoutParams(atlasLP);
            Glide.with(mContext)
                    .load(cover_img1)
                    .placeholder(R.drawable.default_lswb_360270)
                    .into(iv_item_list_image_subject_img1);

            iv_item_list_image_subject_img2.setLayoutParams(atlasLP);
            Glide.with(mContext)
                    .load(cover_img2)
                    .placeholder(R.drawable.default_lswb_360270)
                    .into(iv_item_list_image_subject_img2);

            iv_item_list_image_subject_img3.setLayoutParams(atlasLP);
            Glide.with(mContext)
                    .load(cover_img3)
                    .placeholder(R.drawable.default_lswb_360270)
                    .into(iv_item_list_image_subject_img3);

            holder.setText(R.id.tv_item_list_image_subject_title, item.getTitle());
        }
    }

}
