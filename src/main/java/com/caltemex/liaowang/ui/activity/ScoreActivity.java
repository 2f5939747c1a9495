/*
 * Shows the user's score history in a RefreshListFragment placed into fl_score_list_fragment, with
 * the total score in a text view beside it. The anonymous fragment supplies the endpoint, adapter,
 * parsing and user_id parameter. Its onSuccessCallback copies sum_score from each parsed reply
 * into mTvSumScore. Item taps do nothing.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.ScoreAdapter;
import com.caltemex.liaowang.bean.ScoreList;
import com.caltemex.liaowang.ui.fragment.RefreshListFragment;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.KJAdapter;

public class ScoreActivity extends SimpleBackActivity {
	@BindView(id = R.id.tv_sum_score)
	private TextView mTvSumScore;
	private RefreshListFragment scoreFragment;
	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("我的积分");
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_score);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The fragment is an anonymous subclass, so its callbacks can reach mTvSumScore directly.
		scoreFragment = new RefreshListFragment<ScoreList.ScoreBean, ScoreList>() {
			@Override
			protected void onItemClick(ScoreList.ScoreBean m) {

			}

			@Override
			protected ScoreList parseReceivedData(String s) {
				return JsonUtil.toBean(ScoreList.class, s);
			}

			@Override
			protected String getRequestURL() {
				return "https://api.example/v2/index.php/user/get_member_score_record";
			}

			@Override
			protected KJAdapter getRefreshListAdapter(AbsListView listView, List datas) {
				return new ScoreAdapter(listView, datas);
			}

			@Override
			protected HttpParams getRequestParam() {
				HttpParams httpParams = new HttpParams();
				httpParams.put("user_id", AppContext.getInstance().getLoginUid());
				return httpParams;
			}

			@Override
			protected void onSuccessCallback(ScoreList list) {
				mTvSumScore.setText(String.valueOf(list.getSum_score()));
			}
		};
		changeFragment(R.id.fl_score_list_fragment, scoreFragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用 super，不保存实例状态
	}

}
