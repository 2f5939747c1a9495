/*
 * Shows a refreshable list of games fetched from the game endpoint, parsed into GameList and drawn
 * by GameAdapter; unlike the user lists, it adds no user_id request parameter of its own. Tapping
 * a game passes its URL through NetUtil.appendUidParam and opens the result in the in-app browser
 * under the title 游戏.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.adapter.GameAdapter;
import com.caltemex.liaowang.bean.GameList;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.NetUtil;

import java.util.List;

import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 游戏列表Activity
 * 
 */
public class GameListActivity extends RefreshListActivity<GameList.GameBean, GameList> {

    @Override
    protected void onItemClick(GameList.GameBean item) {
        showBrowserActivity("游戏", NetUtil.appendUidParam(item.getUrl()));
    }

    @Override
    protected GameList parseReceivedData(String json) {
        return JsonUtil.toBean(GameList.class, json);
    }

    @Override
    protected KJAdapter getRefreshListAdapter(AbsListView listView, List data) {
        return new GameAdapter(aty, listView, data);
    }

    @Override
    protected void customTBTitle(TextView titleView) {
        titleView.setText("玩游戏");
    }

    @Override
    protected String getRequestURL() {
        return "https://api.news.example/v2/index.php/game";
    }
}
