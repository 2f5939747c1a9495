/*
 * Loads a paged list from a URL into a pull-to-refresh ListView, with an empty/error layout shown
 * while nothing is displayed. refresh() sends a GET with "page" and "num", hands the body to the
 * subclass's parseReceivedData, and appends the items to mDatas. The first successful response
 * creates the adapter over mDatas; later ones refresh it. Each reset (first load, empty-layout
 * click, pull-down, reInit) sets page to 1, clears the end flag and empties mDatas before loading
 * again. Subclasses supply the URL, parsing, adapter and item click handling, and may override the
 * extra params and the page size.
 */
package com.caltemex.liaowang.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.PageBean;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

public abstract class RefreshListFragmentBack<E extends NetBean, L extends PageBean>
        extends KJFragment {
    /**
     * Kept across view recreation so the list and its adapter survive when the fragment's view is
     * rebuilt.
     */
    private View mRootView;
    /**
     * Set in onCreate; the item click listener dispatches through it to the subclass's
     * onItemClick.
     */
    private RefreshListFragmentBack myFragment;
    private KJAdapter<E> mAdapter;
    /**
     * One-based page to request next; it only advances after a successful page that is neither
     * empty nor the last.
     */
    private int page = 1;
    /**
     * Accumulates the items of every loaded page; this same list is given to the adapter, so
     * clearing it also empties what the adapter holds.
     */
    private List<E> mDatas = new ArrayList<>();
    /**
     * Set once the last page is known; while true, pull-up loads return without a request.
     */
    private boolean mIsDatasEnd = false;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused root must be detached from its old
        // container before it is returned again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
        }

        return mRootView;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mRefreshLayout = mRootView.findViewById(R.id.list_refresh_list);
        mEmptyLayout = mRootView.findViewById(R.id.list_empty_layout);
        // Tapping the empty/error layout shows the loading state and restarts from page 1.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();
                refresh();
            }
        });
        initListView();
        // Initial load: the same reset as a pull-down, followed by the first request.
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so the reference exists before any later lifecycle step
        // uses it.
        myFragment = this;
        super.onCreate(savedInstanceState);
    }

    protected ListView mListView;
    private PullToRefreshList mRefreshLayout;
    private EmptyLayout mEmptyLayout;

    private void initListView() {
        mListView = mRefreshLayout.getRefreshView();
        mListView.setOverscrollFooter(null);
        mListView.setOverscrollHeader(null);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull-up loading is off; scroll-to-bottom loading replaces it, and a bottom load error
        // retries refresh() with the unchanged page.
        mRefreshLayout.setPullLoadEnabled(false);
        mRefreshLayout.setPullRefreshEnabled(true);


        mRefreshLayout.setScrollLoadEnabled(true,new IPullToRefresh.OnScrollBottomLoadErrListener() {
            @Override
            public void onScrollBottomLoadErr() {
                 refresh();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions include header rows, e.g. with one header a click at 3 maps to adapter
                // item 2; a click on the header gives -1 and is ignored.
                if (mListView.getHeaderViewsCount() > 0) {
                    position = position - mListView.getHeaderViewsCount();
                }
                if (position >= 0) {
                    myFragment.onItemClick(mAdapter.getItem(position));
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();
                // The list is cleared before the request, and the adapter, once there is one, is
                // told so that it does not show removed rows.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetInvalidated();
                }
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
     * Resets state and shows the loading layout but sends no request; the caller must call
     * refresh() afterwards.
     */
    public void reInit() {
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetInvalidated();
        }
    }

    public void refresh() {
        // A null from getRequestParam is replaced by empty params, so "page" and "num" can always
        // be added.
        HttpParams params = getRequestParam();
        if (params == null) {
            params = new HttpParams();
        }
        params.put("page", page);
        params.put("num", getPageSize());

        final String requestURL = getRequestURL();
        ((BaseActivity) getActivity()).getHttp().get(requestURL, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An empty body changes no data and no page; the no-data layout appears only when
                // nothing is displayed yet.
                if (StringUtils.isEmpty(t)) {
                    KJLoger.debug("未获取数据");
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                    return;
                }
                KJLoger.debug("返回数据:" + t);
                L data = parseReceivedData(t);
                // A nonzero code shows the server message and keeps the current page. The request
                // is repeated on the next refresh; with no items shown, the error layout offers it.
                if (data.getCode() != 0) {
                    ViewInject.toast(data.getMsg());
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                    return;
                }
                if (data.getList() != null && data.getList().size() > 0) {
                    // Unchecked cast: the parsed page's list is assumed to hold items of type E.
                    mDatas.addAll((Collection<? extends E>) data.getList());
                }

                // The adapter is created lazily on the first good response, and the refresh layout
                // is registered as its scroll listener to drive scroll-to-bottom loading.
                if (mAdapter == null) {
                    mAdapter = getRefreshListAdapter(mListView, mDatas);
                    mAdapter.addOnScrollListener(mRefreshLayout);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.refresh(mDatas);
                }
                mEmptyLayout.dismiss();
                // No items at all marks the list as empty data. Otherwise the end is reached when
                // the current page equals the page total or the returned count differs from
                // getPageSize(), e.g. size 10 and count 7 ends; size 10, count 10, page 2 of 5
                // moves to page 3.
                if (mDatas.size() == 0) {
                    mRefreshLayout.setEmptyData();
                    mIsDatasEnd = true;
                } else if (data.getNow_page() == data.getSum_page() || data.getCount() != getPageSize()) {
                    mRefreshLayout.setHasMoreData(false);
                    mIsDatasEnd = true;
                } else {
                    page++;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // With items on screen, only the footer switches to its error state so those items
                // stay visible; otherwise the no-data layout covers the list.
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mRefreshLayout.setReceiveDataError();

                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both completions are called because the finished request may have come from a
                // pull-down or from a bottom load.
                mRefreshLayout.onPullDownRefreshComplete();
                mRefreshLayout.onPullUpRefreshComplete();
            }
        });
    }

    /**
     * Also used in the end check, so an override should match the page size the server returns.
     */
    protected int getPageSize() {
        return AppConfig.DEFAULT_PAGE_SIZE;
    }

    protected abstract KJAdapter getRefreshListAdapter(AbsListView absListView, List datas);

    protected abstract L parseReceivedData(String t);

    protected abstract void onItemClick(E item);

    protected HttpParams getRequestParam() {return null;}

    protected abstract String getRequestURL();
}
