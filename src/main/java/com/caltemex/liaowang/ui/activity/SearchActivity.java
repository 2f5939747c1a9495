/*
 * Searches content by keyword and shows the results in a nested refresh-list fragment. Tapping the
 * search icon calls doSearch, which rejects an empty keyword, hides the keyboard, hands the
 * keyword to the fragment and restarts its loading. The fragment builds each request from the
 * login uid when logged in, the device IMEI and the keyword. It sends item taps to one of two news
 * screens, chosen by list type.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.SearchAdapter;
import com.caltemex.liaowang.bean.SearchList;
import com.caltemex.liaowang.ui.fragment.RefreshListFragment;
import com.caltemex.liaowang.utils.JsonUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public class SearchActivity extends SimpleBackActivity {
	@BindView(id = R.id.et_keyword)
	private EditText mEtKeyword;
	@BindView(id = R.id.iv_search, click = true)
	private ImageView mIvSearch;

	private SearchRefreshListFragment resultFragment;
	private HttpParams params;


	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("搜索");
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void initData() {
		super.initData();
		params = new HttpParams();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		resultFragment = new SearchRefreshListFragment((BaseActivity) aty);
		changeFragment(R.id.fl_result_fragment, resultFragment);
	}



	public static class SearchRefreshListFragment extends RefreshListFragment<SearchList.SearchBean, SearchList> {

		/**
		 * Kept so the adapter and the news screens are given the hosting activity rather than the
		 * fragment's own context.
		 */
		private BaseActivity parentAty;
		private String keyword;

		public SearchRefreshListFragment(BaseActivity aty) {
			this.parentAty = aty;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected String getRequestURL() {
			return "https://api.example/v2/index.php/search/index";
		}

		@Override
		protected KJAdapter getRefreshListAdapter(AbsListView listView, List datas) {
			return new SearchAdapter(parentAty, listView, datas);
		}

		/**
		 * Built fresh for every request; before any search, keyword is null and the key parameter
		 * is left out.
		 */
		@Override
		protected HttpParams getRequestParam() {
			HttpParams params = new HttpParams();
			if (AppContext.getInstance().isLogin()) {
				params.put("user_id", AppContext.getInstance().getLoginUid());
			}
			params.put("imei", AppContext.getInstance().getImei());
			if (keyword != null) {
				params.put("key", keyword);
			}
			return params;
		}

		@Override
		protected SearchList parseReceivedData(String s) {
			return JsonUtil.toBean(SearchList.class, s);
		}

		@Override
		protected void onItemClick(SearchList.SearchBean m) {
			// Subject news items with a non-zero list id open the main news screen with that list
			// id; every other item opens the plain news screen.
			if (m.getList_type() == AppConfig.SUBJECT_NEWS_TYPE && m.getList_id() != 0) {
				parentAty.showMainNewsActivity(parentAty, m.getId(), m.getList_type(), m.getList_id(), m.getIs_remote(), m.getRemote_url());
			}else {
				parentAty.showNewsActivity(parentAty, m.getId(), m.getType(), m.getIs_remote(), m.getRemote_url());
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			doSearch();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用 super，不保存实例状态
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	private void doSearch() {
		String keyword = mEtKeyword.getText().toString();
		// An empty keyword only shows a toast, so the fragment keeps its previous results.
		if (StringUtils.isEmpty(keyword)) {
			ViewInject.toast("请输入搜索内容!");
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
		}
		params.put("key", keyword);
		// setKeyword must come before refresh so that getRequestParam puts the new key into the
		// request.
		resultFragment.setKeyword(keyword);
		resultFragment.reInit();
		resultFragment.refresh();
	}
}
