/*
 * Binds each browsing-history article to one row of the item_list_my_history layout. Glide loads
 * the cover with the constructor's context, the title is set, and a label appears only when the
 * bean has a label title. When a label colour string is also present, it becomes the label's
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
import com.caltemex.liaowang.bean.HistoryList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 浏览历史adapter
 */
public class HistoryAdapter extends KJAdapter<HistoryList.HistoryBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();

    private Context mContext;

    public HistoryAdapter(Context context, AbsListView view, List<HistoryList.HistoryBean> datas) {
        super(view, datas, R.layout.item_list_my_history);

        // Glide uses this context in convert for each cover.
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, HistoryList.HistoryBean item,
                        boolean isScrolling) {
        TextView tv_item_list_history_title = holder
                .getView(R.id.tv_item_list_history_title);
        ImageView iv_item_list_history_img = holder
                .getView(R.id.iv_item_list_history_img);
        TextView tv_item_list_history_label = holder
                .getView(R.id.tv_item_list_history_label);

        String cover_img = item.getCover_img();
        String article_title = item.getArticle_title();

        // The default_lswb_360270 placeholder shows until the cover finishes loading.
        Glide.with(mContext).load(cover_img).placeholder(R.drawable.default_lswb_360270).into(iv_item_list_history_img);

        tv_item_list_history_title.setText(article_title);

        // 设置标签显示
        if (!StringUtils.isEmpty(item.getLabel_title())) {
            tv_item_list_history_label.setVisibility(View.VISIBLE);
            tv_item_list_history_label.setText(item.getLabel_title());
            // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB". It throws
            // IllegalArgumentException on any other form, and that exception is not caught here.
            if (!StringUtils.isEmpty(item.getLabel_color())) {
                tv_item_list_history_label.setBackgroundColor(Color
                        .parseColor(item.getLabel_color()));
            }
        } else {
            tv_item_list_history_label.setVisibility(View.GONE);
        }

    }

}
