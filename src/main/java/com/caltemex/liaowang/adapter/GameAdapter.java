/*
 * Shows each game as an image-only row of the item_list_game layout. The icon URL is loaded
 * through ImageUtils.loadIntoUseFitHeight with the context given to the constructor.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.GameList;
import com.caltemex.liaowang.utils.ImageUtils;
import com.caltemex.liaowang.utils.KJCore;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 游戏adapter
 */
public class GameAdapter extends KJAdapter<GameList.GameBean> {

    private final KJBitmap kjb = KJCore.getKJBitmap();
    private Context mContext;

    public GameAdapter(Context context, AbsListView view, List<GameList.GameBean> datas) {
        super(view, datas, R.layout.item_list_game);

        // This context is passed to the image loader on every bind.
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder holder, GameList.GameBean item,
                        boolean isScrolling) {

        ImageView iv_item_list_game_img = holder
                .getView(R.id.iv_item_list_game_img);

        String icon = item.getIcon();

        // default_lswb_360270 is the placeholder, and isScrolling is not consulted, so icons load
        // the same way during a fling.
        ImageUtils.loadIntoUseFitHeight(mContext, icon, R.drawable.default_lswb_360270, iv_item_list_game_img, R.id.imageloader_uri);
    }

}
