/*
 * Binds each welfare entry to one cell of the item_grid_faciliate grid layout. The title goes into
 * the text view, and Glide loads the icon URL using the context given to the constructor.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.FacilitateList;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 会员福利adapter
 */
public class FacilitateAdapter extends KJAdapter<FacilitateList.FacilitateBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;

    public FacilitateAdapter(Context context, AbsListView view, List<FacilitateList.FacilitateBean> datas) {

        super(view, datas, R.layout.item_grid_faciliate);
        // Glide needs this context in convert to start each icon load.
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, FacilitateList.FacilitateBean item,
                        boolean isScrolling) {
        TextView tv_item_grid_facilitate_title = holder
                .getView(R.id.tv_item_grid_facilitate_title);
        ImageView iv_item_grid_facilitate_icon = holder
                .getView(R.id.iv_item_grid_facilitate_icon);

        String icon = item.getIcon();
        tv_item_grid_facilitate_title.setText(item.getTitle());

        // Glide shows default_lswb_360270 until the icon arrives. dontAnimate turns off the
        // transition, so a recycled cell switches straight to the new icon.
        Glide.with(mContext).load(icon).placeholder(R.drawable.default_lswb_360270).dontAnimate().into(iv_item_grid_facilitate_icon);
    }

}
