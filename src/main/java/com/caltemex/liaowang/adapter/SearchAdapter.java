/*
 * Binds search result rows: convert fills the item_list_search layout from one
 * SearchList.SearchBean per row. It loads the cover through Glide with a placeholder, sets the
 * title, shows or hides a colored label, and works out a type caption that it then hides.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.SearchList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SearchAdapter extends KJAdapter<SearchList.SearchBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;

    /**
     * The raw List goes to KJAdapter together with the row layout, and the context is kept only
     * for the Glide requests made in convert.
     */
    public SearchAdapter(Context context, AbsListView view, List list) {
        super(view, list, R.layout.item_list_search);
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, SearchList.SearchBean item, boolean isScrolling) {
        TextView tv_item_list_search_title = holder.getView(R.id.tv_item_list_search_title);
        ImageView iv_item_list_search_img = holder.getView(R.id.iv_item_list_search_img);
        TextView tv_item_list_search_type = holder.getView(R.id.tv_item_list_search_type);
        TextView tv_item_list_search_label = holder.getView(R.id.tv_item_list_search_label);

        String cover_img = item.getCover_img();
        Glide.with(mContext)
                .load(cover_img)
                .placeholder(R.drawable.default_lswb_360270)
                .into(iv_item_list_search_img);
        tv_item_list_search_title.setText(item.getTitle());

        // A non-empty label title shows the label with that text; an empty or null title sets the
        // label GONE.
        String label_title = item.getLabel_title();
        if (!StringUtils.isEmpty(label_title)) {
            tv_item_list_search_label.setVisibility(View.VISIBLE);
            tv_item_list_search_label.setText(label_title);
            String label_color = item.getLabel_color();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // label_color must be a valid color string; an empty color leaves the background as it
            // was.
            if (!StringUtils.isEmpty(label_color)) {
                tv_item_list_search_label.setBackgroundColor(Color.parseColor(label_color));
            }
        } else {
            tv_item_list_search_label.setVisibility(View.GONE);
        }

        int type = item.getType();
        int list_type = item.getList_type();
        // Type 1 gets the news caption, replaced by the topic caption when list_type equals
        // AppConfig.SUBJECT_NEWS_TYPE; type 2 gets the news caption; any other type leaves the
        // text unchanged.
        switch (type) {
            case 1: {
                tv_item_list_search_type.setText("新闻");
                if (list_type == AppConfig.SUBJECT_NEWS_TYPE) {
                    tv_item_list_search_type.setText("专题");
                }
            }
            break;
            case 2: {
                tv_item_list_search_type.setText("新闻");
            }
            break;
        }
        // This runs after the switch for every type, so the caption text is set but never visible.
        tv_item_list_search_type.setVisibility(View.GONE);
    }

}
