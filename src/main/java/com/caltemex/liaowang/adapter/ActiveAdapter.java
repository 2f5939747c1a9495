/*
 * Binds each activity entry to one row of the item_list_active layout. The cover image URL goes to
 * ImageUtils.loadIntoUseFitHeight and the title goes into the title view. The KJAdapter base is
 * built from the list view, the data list and the layout id, and it calls convert for each row it
 * draws.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.ActiveList;
import com.caltemex.liaowang.utils.ImageUtils;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 活动adapter
 */
public class ActiveAdapter extends KJAdapter<ActiveList.ActiveBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;

    public ActiveAdapter(Context context, AbsListView view, List<ActiveList.ActiveBean> datas) {
        super(view, datas, R.layout.item_list_active);
        // The context is kept for the image loader call in convert, because the base constructor
        // takes only the view, the data and the layout.
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, ActiveList.ActiveBean item,
                        boolean isScrolling) {
        TextView tv_item_list_active_title = holder
                .getView(R.id.tv_item_list_active_title);
        ImageView iv_item_list_active_img = holder
                .getView(R.id.iv_item_list_active_img);

        String cover_img = item.getCover_img();
        String title = item.getTitle();

        // The default_lswb_360270 drawable is the placeholder passed to the loader, and
        // isScrolling is not consulted, so a cover loads the same way whether or not the list is
        // moving.
        ImageUtils.loadIntoUseFitHeight(mContext, cover_img, R.drawable.default_lswb_360270,
                iv_item_list_active_img, R.id.imageloader_uri);

        tv_item_list_active_title.setText(title);
    }

}
