/*
 * Binds each favourite article to one row of the item_list_my_favorite layout. Glide loads the
 * cover with the constructor's context, the title is set, and a label is shown only when the bean
 * has a label title. When a label colour string is also present, it becomes the label's
 * background.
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
import com.caltemex.liaowang.bean.FavoriteList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的收藏adapter
 */
public class FavoriteAdapter extends KJAdapter<FavoriteList.FavoriteBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();

    private Context mContext;

    public FavoriteAdapter(Context context, AbsListView view, List<FavoriteList.FavoriteBean> datas) {
        super(view, datas, R.layout.item_list_my_favorite);
        // Glide uses this context in convert for every cover load.
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, FavoriteList.FavoriteBean item,
                        boolean isScrolling) {
        TextView tv_item_list_favorite_title = holder
                .getView(R.id.tv_item_list_favorite_title);
        ImageView iv_item_list_favorite_img = holder
                .getView(R.id.iv_item_list_favorite_img);
        TextView tv_item_list_favorite_label = holder
                .getView(R.id.tv_item_list_favorite_label);

        String cover_img = item.getCover_img();
        String article_title = item.getArticle_title();

        // default_lswb_360270 stays in the image view while the cover downloads.
        Glide.with(mContext).load(cover_img).placeholder(R.drawable.default_lswb_360270).into(iv_item_list_favorite_img);
        tv_item_list_favorite_title.setText(article_title);

        // 设置标签显示
        if (!StringUtils.isEmpty(item.getLabel_title())) {
            tv_item_list_favorite_label.setVisibility(View.VISIBLE);
            tv_item_list_favorite_label.setText(item.getLabel_title());
            // Color.parseColor accepts strings such as "#FF5722" or "#80FF5722". It throws
            // IllegalArgumentException for a string it cannot parse, and nothing in convert
            // catches it.
            if (!StringUtils.isEmpty(item.getLabel_color())) {
                tv_item_list_favorite_label.setBackgroundColor(Color
                        .parseColor(item.getLabel_color()));
            }
        } else {
            tv_item_list_favorite_label.setVisibility(View.GONE);
        }

    }

}
