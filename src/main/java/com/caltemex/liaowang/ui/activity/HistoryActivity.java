/*
 * Shows the signed-in user's recently viewed articles as a refreshable list. The hooks supply the
 * history endpoint, a user_id parameter from AppContext, a parser into HistoryList and a
 * HistoryAdapter. A tapped entry opens the article with its stored id, type, remote flag and
 * remote URL, the same way the favorites screen does.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.HistoryAdapter;
import com.caltemex.liaowang.bean.HistoryList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 最近浏览Activity
 * 
 */
public class HistoryActivity extends RefreshListActivity<HistoryList.HistoryBean, HistoryList> {

    @Override
    protected void onItemClick(HistoryList.HistoryBean item) {
        showNewsActivity(aty, item.getNews_id(), item.getType(), item.getIs_remote(), item.getRemote_url());
    }

    @Override
    protected HistoryList parseReceivedData(String json) {
        return JsonUtil.toBean(HistoryList.class, json);
    }

    @Override
    protected KJAdapter getRefreshListAdapter(AbsListView listView, List data) {
        return new HistoryAdapter(aty, listView, data);
    }

    @Override
    protected void customTBTitle(TextView titleView) {
        titleView.setText("最近浏览");
    }

    @Override
    protected String getRequestURL() {
        return "https://api.news.example/v2/index.php/user/history";
    }

    @Override
    protected HttpParams getRequestParam() {
        HttpParams params = new HttpParams();
        // Built fresh on each call, so the id is read from the current login every time.
        params.put("user_id", AppContext.getInstance().getLoginUid());
        return params;
    }
}
