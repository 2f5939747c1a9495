/*
 * Loads a server list page by page into a pull-to-refresh ListView, with an empty or error layout
 * while nothing is listed. Subclasses give the URL, extra parameters, the parsing of the response
 * into a page bean and the adapter, and handle item clicks. refresh() always asks for the current
 * page; a success appends items and either moves to the next page or marks the end. Pull-down and
 * a tap on the empty layout reset the page, the end flag and the data before loading again, while
 * reaching the bottom loads the next page.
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
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.KJAdapter;

public abstract class RefreshListActivity<E extends NetBean, L extends PageBean> extends
        SimpleBackActivity {
    private PullToRefreshList mRefreshLayout;
    private EmptyLayout mEmptyLayout;
    protected ListView mListView;
    private KJAdapter<E> mAdapter;
    /**
     * Next page to request, starting at 1; it advances only after a full page arrives.
     */
    private int page = 1;
    protected List<E> mDatas = new ArrayList<>();
    /**
     * Set once the last page or an empty result is seen, after which pull-up does nothing until a
     * reset.
     */
    private boolean mIsDatasEnd = false;

    /**
     * 获取ListView的适配器。框架提供的是一个可用于添加修改和删除的
     *
     * @param listView 列表对象
     * @param list     数据列表
     * @return 返回和列表数据对应的适配器
     */
    protected abstract KJAdapter getRefreshListAdapter(AbsListView listView, List list);

    /**
     * 从服务器请求数据
     *
     * @return 返回请求的接口地址
     */
    protected abstract String getRequestURL();

    /**
     * 从接口返回的字符串中，转码成对应的实体
     *
     * @param t 待转换的字符串
     *
     * @return 转换后的实体
     */
    protected abstract L parseReceivedData(String t);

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
        // Tapping the empty layout shows the loading state and restarts from page 1 with cleared
        // data.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();
                mRefreshLayout.setRefreshing();
                refresh();
            }
        });
        // The list view must be set up before the first load, because refresh() binds the adapter
        // to mListView.
        initListView();
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();
        mRefreshLayout.setRefreshing();
        refresh();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initListView() {
        mListView = mRefreshLayout.getRefreshView();
        mListView.setOverscrollFooter(null);
        mListView.setOverscrollHeader(null);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 关闭上拉加载，开启下拉刷新，滚动到底部时自动加载
        mRefreshLayout.setPullLoadEnabled(false);
        mRefreshLayout.setPullRefreshEnabled(true);
        // Automatic load at the bottom; after a failed load this listener retries the same page,
        // since page was not advanced.
        mRefreshLayout.setScrollLoadEnabled(true, new IPullToRefresh.OnScrollBottomLoadErrListener() {

            @Override
            public void onScrollBottomLoadErr() {
                refresh();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header views, so they are shifted to the adapter index, and
                // taps on a header (negative index) are ignored.
                if (mListView.getHeaderViewsCount() > 0) {
                    position -= mListView.getHeaderViewsCount();
                }
                if (position >= 0) {
                    ((RefreshListActivity) aty).onItemClick(mAdapter.getItem(position));
                }
            }
        });

        // Pull-down clears the data and invalidates the adapter before reloading page 1.
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();
                mRefreshLayout.setRefreshing();
                if (mAdapter != null)
                    mAdapter.notifyDataSetInvalidated();
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsDatasEnd) {
                    return;
                }
                refresh();
            }
        });
    }

    /**
     * 每隔页面有多少条数据，默认15条
     */
    protected int getPageSize() {
        return AppConfig.DEFAULT_PAGE_SIZE;
    }

    /**
     * 请求当前页的数据
     */
    public void refresh() {
        // Subclass parameters come first; page and num are then added to them, or to empty
        // parameters when none are given.
        HttpParams params = getRequestParam();
        if (params == null)
            params = new HttpParams();
        params.put("page", page);
        params.put("num", getPageSize());
        String url = getRequestURL();
        getHttp().get(url, params, new LSHttpCallBack<L>(aty, null) {
            @Override
            public L convertStrToBean(String t) {
                return parseReceivedData(t);
            }

            @Override
            public void onSuccess(L t) {
                // A nonzero code shows the message, and the error view while nothing is listed.
                // The data and the page stay unchanged.
                if (t.getCode() != 0) {
                    ViewInject.toast(t.getMsg());
                    if (mAdapter == null || mAdapter.getCount() <= 0)
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    return;
                }
                // Runs before the new items are added or shown.
                onSuccessCallback(t);
                if (t.getList() != null && t.getList().size() > 0) {
                    mDatas.addAll(t.getList());
                }
                // The adapter is created on the first successful load over the shared mDatas list
                // and afterwards only refreshed with it.
                if (mAdapter == null) {
                    mAdapter = getRefreshListAdapter(mListView, mDatas);
                    mAdapter.addOnScrollListener(mRefreshLayout);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.refresh(mDatas);
                }
                mEmptyLayout.dismiss();
                // An empty list after a success marks the end and shows the list's empty state.
                if (mDatas.size() == 0) {
                    mRefreshLayout.setEmptyData();
                    mIsDatasEnd = true;
                } else {
                    // End is reached when the current page equals the page total or the count
                    // differs from the page size; with 15 per page, count 15 on page 1 of 3 moves
                    // on to page 2, while count 7 ends the list.
                    if (t.getNow_page() == t.getSum_page() ||
                            t.getCount() != getPageSize()) {
                        mRefreshLayout.setHasMoreData(false);
                        mIsDatasEnd = true;
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // With nothing listed the error layout is shown; otherwise the list keeps its
                // items and shows a load error at its foot.
                if (mAdapter == null || mAdapter.getCount() <= 0) {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                } else {
                    mRefreshLayout.setReceiveDataError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both refresh indicators are completed whichever way the load was started.
                mRefreshLayout.onPullDownRefreshComplete();
                mRefreshLayout.onPullUpRefreshComplete();
            }
        });
    }

    /**
     * 获得刷新时需要传递的参数
     */
    protected HttpParams getRequestParam() {
        // No extra parameters by default; page and num are still sent.
        return null;
    }

    /**
     * 成功后的回调，主要用于处理需要操作页面的场景
     */
    protected void onSuccessCallback(L t) {
    }

    /**
     * ListView 或 GridView的Item点击事件
     */
    protected abstract void onItemClick(E t);
}
