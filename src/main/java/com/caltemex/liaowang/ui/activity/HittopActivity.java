/*
 * Shows the reports the signed-in user has submitted, as a refreshable list built from the report
 * endpoint with the login user_id, parsed into HittopList and drawn by HittopAdapter.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.HittopAdapter;
import com.caltemex.liaowang.bean.HittopList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的爆料Activity
 * 
 */
public class HittopActivity extends RefreshListActivity<HittopList.HittopBean, HittopList> {

    @Override
    protected void onItemClick(HittopList.HittopBean item) {
        // 不处理，不跳转
    }

    @Override
    protected HittopList parseReceivedData(String json) {
        return JsonUtil.toBean(HittopList.class, json);
    }

    @Override
    protected KJAdapter getRefreshListAdapter(AbsListView listView, List data) {
        // Unlike the other list screens, this adapter is built without the activity context.
        return new HittopAdapter(listView, data);
    }

    @Override
    protected void customTBTitle(TextView titleView) {
        titleView.setText("我的爆料");
    }

    @Override
    protected String getRequestURL() {
        return "https://api.news.example/v2/index.php/user/report";
    }

    @Override
    protected HttpParams getRequestParam() {
        HttpParams params = new HttpParams();
        // Same per-user parameter as the favorites and history screens.
        params.put("user_id", AppContext.getInstance().getLoginUid());
        return params;
    }
}
