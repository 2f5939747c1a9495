/*
 * Comment list for one news item as a RefreshListActivity. The base class requests the review list
 * with getRequestParam, turns the reply into a NewsReviewList through parseReceivedData and shows
 * it through CommentAdapter.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.CommentAdapter;
import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

public class CommentActivity_back extends RefreshListActivity<NewsReviewList.NewsReviewBean, NewsReviewList> {

	private int mNewsId = 0;
	private int mNewsType = 0;

	@Override
	public void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		// news_id and news_type are read once here and sent with every list request. user_id is
		// added only when a user is logged in.
		mNewsId = bundle.getInt("news_id");
		mNewsType = bundle.getInt("news_type");
	}

	@Override
	protected NewsReviewList parseReceivedData(String result) {
		return JsonUtil.toBean(NewsReviewList.class, result);
	}

	@Override
	protected KJAdapter getRefreshListAdapter(AbsListView listView, List dataList) {
		return new CommentAdapter(listView, dataList);
	}

	@Override
	protected void customTBTitle(TextView tbTitle) {
		tbTitle.setText("评论");
	}

	@Override
	protected HttpParams getRequestParam() {
		HttpParams param = new HttpParams();
		if (AppContext.getInstance().isLogin()) {
			param.put("user_id", AppContext.getInstance().getLoginUid());
		}
		param.put("id", mNewsId);
		param.put("type", mNewsType);
		return param;
	}

	@Override
	protected String getRequestURL() {
		return "https://api.newsportal.example/v2/index.php/review/get_reviews";
	}

	@Override
	protected void onItemClick(NewsReviewList.NewsReviewBean t) {
	}

}
