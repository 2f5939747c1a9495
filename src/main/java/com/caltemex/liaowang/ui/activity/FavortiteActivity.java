/*
 * Lists the signed-in user's saved articles by filling in the hooks of RefreshListActivity: a
 * fixed favorites endpoint, a user_id parameter taken from AppContext, a parser that maps the JSON
 * reply to FavoriteList, and a FavoriteAdapter to draw the rows. Tapping a row opens the article
 * with the id, type, remote flag and remote URL stored in that favorite.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.FavoriteAdapter;
import com.caltemex.liaowang.bean.FavoriteList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 文章收藏Activity
 * 
 */
public class FavortiteActivity extends RefreshListActivity<FavoriteList.FavoriteBean, FavoriteList> {

    @Override
    protected void onItemClick(FavoriteList.FavoriteBean item) {
        showNewsActivity(aty, item.getNews_id(), item.getType(), item.getIs_remote(), item.getRemote_url());
    }

    @Override
    protected FavoriteList parseReceivedData(String json) {
        return JsonUtil.toBean(FavoriteList.class, json);
    }

    @Override
    protected KJAdapter getRefreshListAdapter(AbsListView listView, List data) {
        return new FavoriteAdapter(aty, listView, data);
    }

    @Override
    protected void customTBTitle(TextView titleView) {
        titleView.setText("我的收藏");
    }

    @Override
    protected String getRequestURL() {
        return "https://api.news.example/v2/index.php/user/favorite";
    }

    @Override
    protected HttpParams getRequestParam() {
        HttpParams params = new HttpParams();
        // The list is per user, so the id is read from the current login each time getRequestParam
        // is called.
        params.put("user_id", AppContext.getInstance().getLoginUid());
        return params;
    }
}
