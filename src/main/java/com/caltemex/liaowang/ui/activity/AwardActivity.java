/*
 * List of the logged-in user's award messages on top of RefreshListActivity: it names the
 * award-list URL, sends the user id as the only parameter, parses replies into AwardList and
 * renders rows with AwardAdapter; tapping a row does nothing.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.adapter.AwardAdapter;
import com.caltemex.liaowang.bean.AwardList;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.KJAdapter;

public class AwardActivity extends RefreshListActivity<AwardList.AwardBean, AwardList> {

	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("我的消息");
	}
	
	@Override
    protected String getRequestURL() {
        return "https://api.newsapp.example/v2/index.php/user/award_list";
    }
	
	@Override
    protected AwardList parseReceivedData(String response) {
        return JsonUtil.toBean(AwardList.class, response);
    }
	
	@Override
	protected HttpParams getRequestParam() {
		// Builds a new parameter set on each call, carrying only the uid of the current login.
		HttpParams params = new HttpParams();
		params.put("user_id", AppContext.getInstance().getLoginUid());
		return params;
	}

	@Override
	protected KJAdapter getRefreshListAdapter(AbsListView absListView,
			List listData) {
		return new AwardAdapter(absListView, listData);
	}

	@Override
	protected void onItemClick(AwardList.AwardBean bean) {
	}
}
