/*
 * Provides a base activity that shows a paged, pull-to-refresh list filled from a GET endpoint
 * named by subclasses. initWidget wires the layout and list, then resets paging and calls refresh.
 * A pull-down, a tap on the empty layout and a failed bottom load all lead into refresh as well.
 * refresh sends the current page and page size, lets the subclass parse the reply, appends the
 * items to mDatas, and either builds the adapter once or refreshes it. page, mDatas and
 * mIsDatasEnd are shared by every trigger, so each full reload resets all three before calling
 * refresh.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.PageBean;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public abstract class RefreshListActivityBack<E extends NetBean, L extends PageBean> extends SimpleBackActivity {
	/**
	 * One-based page number sent with the next request; it advances only after a successful reply
	 * that holds a full page.
	 */
	private int page = 1;
	private PullToRefreshList mRefreshLayout;
	private EmptyLayout mEmptyLayout;
	private KJAdapter<E> mAdapter;
	protected List<E> mDatas = new ArrayList<>();
	protected ListView mListView;
	/**
	 * Set once the server signals the last page or nothing is listed; pull-up loading is ignored
	 * while it is true.
	 */
	private boolean mIsDatasEnd = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_refresh_list);
	}
	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		mRefreshLayout = findViewById(R.id.refreshlist_list);
		mEmptyLayout = findViewById(R.id.refreshlist_emptylayout);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				// Tapping the empty or error layout restarts from the first page with a cleared
				// list, so the reload does not append to stale items.
				page = 1;
				mIsDatasEnd = false;
				mDatas.clear();
				refresh();
			}
		});

		initListView();
		page = 1;
		mIsDatasEnd = false;
		mDatas.clear();
		refresh();
	}

	private void initListView() {
		mListView = mRefreshLayout.getRefreshView();

		/***** 取消两端阴影 *****/
		mListView.setOverscrollFooter(null);
		mListView.setOverscrollHeader(null);
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		/******下拉刷新设置 上拉加载设置 ********/
		mRefreshLayout.setPullLoadEnabled(false);
		mRefreshLayout.setPullRefreshEnabled(true);
		mRefreshLayout.setScrollLoadEnabled(true,
				new IPullToRefresh.OnScrollBottomLoadErrListener() {
					@Override
					public void onScrollBottomLoadErr() {
						refresh();
					}
				});

		/*******点击事件***********/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows take the first positions, so the position is shifted to index the
				// adapter; a tap on a header gives a negative value and is skipped below.
				if (mListView.getHeaderViewsCount() > 0) {
					position = position - mListView.getHeaderViewsCount();
				}
				if (position >= 0) {
					((RefreshListActivityBack) aty).onItemClick(mAdapter.getItem(position));
				}
			}
		});

		mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				mIsDatasEnd = false;
				mDatas.clear();
				// Invalidating here keeps the list from drawing items that were just removed from
				// mDatas while the new reply is pending.
				if (mAdapter != null)
					mAdapter.notifyDataSetInvalidated();
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (mIsDatasEnd)
					return;
				refresh();
			}
		});
	}

	public void refresh() {
		HttpParams httpParams = getRequestParam();
		if(httpParams == null) {
			httpParams = new HttpParams();
		}
		// Paging keys are added on top of whatever the subclass returns; a null result gets a
		// fresh parameter set first.
		httpParams.put("page", page);
		httpParams.put("num", getPageSize());
		String url = getRequestURL();
		getHttp().get(url, httpParams, new HttpCallBack() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				if(StringUtils.isEmpty(s)) {
					KJLoger.debug(TAG + "未获取数据");return;
				}
				KJLoger.debug(TAG + "返回数据:" + s);
				final L bean = parseReceivedData(s);
				// A non-zero code is a server-side error: its message is toasted, and the empty
				// view appears only when nothing is listed yet, so earlier pages stay visible.
				if (bean.getCode() != 0) {
					ViewInject.toast(bean.getMsg());
					if (mAdapter == null || mAdapter.getCount() <= 0)
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					return;
				}
				if (bean.getList() != null && bean.getList().size() > 0) {
					mDatas.addAll(bean.getList());
				}

				// The adapter is created on the first successful reply and registered for scroll
				// events with mRefreshLayout; later replies just hand it the grown mDatas.
				if (mAdapter == null) {
					mAdapter = getRefreshListAdapter(mListView, mDatas);
					mAdapter.addOnScrollListener(mRefreshLayout);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.refresh(mDatas);
				}
				mEmptyLayout.dismiss();
				if (mDatas.size() == 0) {
					mRefreshLayout.setEmptyData();
					mIsDatasEnd = true;
				} else {
					// Another page is allowed only when the server is not on its last page and
					// returned a full page. For example, with a page size of 10, now_page 2,
					// sum_page 5 and count 10, page becomes 3, while count 7 marks the end even
					// though sum_page is higher.
					if (bean.getNow_page() != bean.getSum_page() && bean.getCount() == getPageSize()) {
						page++;
					} else {
						mRefreshLayout.setHasMoreData(false);
						mIsDatasEnd = true;
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// When items are already shown, the failure is reported through the list footer;
				// otherwise the whole view switches to the empty layout.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					mRefreshLayout.setReceiveDataError();
				} else {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Both indicators are completed however the request ended, since either a
				// pull-down or a bottom load may have started it.
				mRefreshLayout.onPullDownRefreshComplete();
				mRefreshLayout.onPullUpRefreshComplete();
			}
		});
	}

	/**
	 * 需要加载的请求参数，不使用可以不重写
	 */
	protected HttpParams getRequestParam(){
		// Returning null makes refresh create an empty parameter set and send only the paging
		// keys.
		return null;
	}
	protected int getPageSize(){
		return AppConfig.DEFAULT_PAGE_SIZE;
	}
	/**
	 * 需要加载的请求接口URL
	 */
	protected abstract String getRequestURL();

	protected abstract KJAdapter getRefreshListAdapter(AbsListView listView, List datas);

	protected abstract void onItemClick(E m);

	protected abstract L parseReceivedData(String s);
}
