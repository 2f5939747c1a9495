/*
 * Lists the logged-in user's comments by filling in the hooks of RefreshListActivity: the comment
 * endpoint, an adapter, JSON parsing into ReviewList and a user_id parameter. Tapping a comment
 * opens its news item through showNewsActivity with the item's id, type and remote settings.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.ReviewAdapter;
import com.caltemex.liaowang.bean.ReviewList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

public class ReviewActivity extends RefreshListActivity<ReviewList.ReviewBean, ReviewList> {

	@Override
	protected String getRequestURL() {
		return "https://api.example/v2/index.php/user/news_review";
	}

	@Override
	protected KJAdapter getRefreshListAdapter(AbsListView listView, List datas) {
		return new ReviewAdapter(aty, listView, datas);
	}

	@Override
	protected void onItemClick(ReviewList.ReviewBean m) {
		showNewsActivity(aty, m.getNews_id(), m.getType(), m.getIs_remote(), m.getRemote_url());
	}

	@Override
	protected ReviewList parseReceivedData(String s) {
		return JsonUtil.toBean(ReviewList.class, s);
	}
	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("我的评论");
	}
	@Override
	protected HttpParams getRequestParam() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("user_id", AppContext.getInstance().getLoginUid());
		return httpParams;
	}
}
