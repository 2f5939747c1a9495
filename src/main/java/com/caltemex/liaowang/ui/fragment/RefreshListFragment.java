/*
 * Abstract base for paged lists that load over HTTP into a pull-to-refresh ListView. A subclass
 * supplies the URL, the parser, the adapter and the item-click handling. It may also supply extra
 * parameters, a page size and a success hook. Three fields hold the paging state shared by every
 * load path: page, mDatas and mIsDatasEnd. A first load, a retry or a pull-down resets them to
 * page 1 with empty data before calling refresh. refresh sends page and num, appends each good
 * page to mDatas, builds the adapter on the first success, and then either advances the page or
 * marks the data as ended.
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
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 为了封装 ListView 与 Http 的抽象类 RefreshListFragment 说明：1.E 继承自 NetBean，L
 * 继承自PageBean，因为两者是与服务器数据交互用的，而非直接用于界面填充。所以 E、L 是界面的基础，任何一个界面如若用到 RefreshList，必须拥有
 * E、L。 为何设置泛型？ 因为每个使用 RefreshList 的界面，因为业务类型不一样，极有可能数据类型不一致，需此设置
 * 
 */
public abstract class RefreshListFragment<E extends NetBean, L extends PageBean>
        extends KJFragment {
    private EmptyLayout mEmptyLayout;
    private PullToRefreshList mRefreshLayout;
    protected ListView mListView;
    private View mRootView;

    /**
     * Stays null until the first response with code 0; it is then built by the subclass over
     * mDatas, so the list shows the accumulated rows.
     */
    private KJAdapter<E> mAdapter;
    /**
     * The 1-based page to request next; it grows only after a page that has a successor, so a
     * failed request leaves it unchanged for the retry.
     */
    private int page = 1;
    /**
     * Collects rows from every loaded page in order; it is cleared whenever loading restarts from
     * page 1.
     */
    private List<E> mDatas = new ArrayList<E>();

    /**
     * Assigned in onCreate and used by the item-click listener to reach the subclass's
     * onItemClick.
     */
    private RefreshListFragment myFragment;

    /**
     * 子类必须实现的方法
     * 
     * 为何设置该方法？ 因为每个 RefreshList 所使用的 Adapter 不同，需此进行设置
     * 
     * @return 返回每个 RefreshList 所使用的 Adapter 对象
     */
    protected abstract KJAdapter getRefreshListAdapter(AbsListView mListView,
            List mDatas);

    /**
     * 子类必须实现的方法
     * 
     * 为何设置该方法？ 因为每个 RefreshList 所需要的数据是来源于接口的不同方法（接口中每个功能块提供相应方法），需此进行设置
     * 
     * @return 返回每个 RefreshList 所使用的接口方法的地址
     */
    protected abstract String getRequestURL();

    /**
     * 子类必须实现的方法
     * 
     * 为何设置该方法？
     * 因为每个接口提供的数据结构都不一样，来源于每个接口的每个功能块提供相应的方法返回的数据结构类型不一样，需此处进行设置，方便直接使用
     * 
     * @return 返回解析接口提供的数据后的数据结构
     */
    protected abstract L parseReceivedData(String jsonData);

    /**
     * 子类必须实现的方法
     * 
     * 为何设置该方法？因为每个使用 RefreshList 的界面均需要处理 ListView 的其中的每一项的点击事件
     */
    protected abstract void onItemClick(E item);

    /**
     * Set once the last page or an empty result has arrived; while set, pull-up returns without a
     * request, and every page-1 reset clears it.
     */
    private boolean mIsDatasEnd = false;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is reused; it is detached from any previous parent before being handed
        // back, because a View may have only one parent.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater
                    .inflate(R.layout.fragment_refresh_list, null);
        }
        return mRootView;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The views are looked up by id inside the reused root view.
        mRefreshLayout = mRootView
                .findViewById(R.id.list_refresh_list);
        // 设置点击事件
        mEmptyLayout = mRootView
                .findViewById(R.id.list_empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                // A retry from the empty layout restarts from page 1 with no rows, as on first
                // load and pull-down.
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();

                mRefreshLayout.setRefreshing();

                refresh();
            }
        });

        initListView();

        // The first load happens here, after the list listeners exist, so a failing first page can
        // already show and retry through the empty layout.
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();

        mRefreshLayout.setRefreshing();

        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps a reference to this fragment for the click listener set up in initListView.
        myFragment = this;
        super.onCreate(savedInstanceState);
    }

    private void initListView() {

        mListView = mRefreshLayout.getRefreshView();
        // Not going to use bottom and top(header) separators
        mListView.setOverscrollFooter(null);
        mListView.setOverscrollHeader(null);
        // Turns off overscroll glow and the overscroll header and footer drawables.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Pulling up is disabled; the next page loads when the list is scrolled to the bottom, and
        // a bottom-load error calls refresh again for the same page.
        mRefreshLayout.setPullLoadEnabled(false);
        mRefreshLayout.setPullRefreshEnabled(true);
        // 开启滚动到底部自动加载数据
        mRefreshLayout.setScrollLoadEnabled(true,
                new IPullToRefresh.OnScrollBottomLoadErrListener() {
                    @Override
                    public void onScrollBottomLoadErr() {
                        refresh();
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Header rows count in the adapter position: with one header, tapping
                        // position 3 opens item 2, and tapping the header gives -1, which is
                        // ignored.
                        if (mListView.getHeaderViewsCount() > 0) {
                            position -= mListView.getHeaderViewsCount();
                        }
                        if (position >= 0) {
                            myFragment.onItemClick(mAdapter
                                    .getItem(position));
                        }
                    }
        });
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down drops all rows and restarts at page 1; the adapter is invalidated
                // because the list it shows was just cleared.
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

                // Skips the request once the final page has arrived.
                if (mIsDatasEnd) {// 数据已经取完，不需要继续
                                  // 需要注意状态的控制：1.当前是正在请求数据全部完毕状态 2.当前是正在加载状态
                    return;
                }

                refresh();
            }
        });
    }

    /**
     * Resets the paging state and shows the given empty-layout state, but sends no request; the
     * caller must call refresh afterwards.
     */
    public void reInit(int loadingType) {
        mEmptyLayout.setErrorType(loadingType);
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();

        if (mAdapter != null)
            mAdapter.notifyDataSetInvalidated();
    }

    public void reInit() {
        reInit(EmptyLayout.NETWORK_LOADING);
    }

    public void refresh() {
        // The subclass may return null for no extra parameters; page and num are always added, and
        // they replace subclass entries with the same names.
        HttpParams params = getRequestParam();
        if (params == null) {
            params = new HttpParams();
        }
        params.put("page", page);// 页码：第一页开始
        params.put("num", getPageSize());// 每页的尺寸

        String actionUrl = getRequestURL();

        ((BaseActivity) getActivity()).getHttp().get(actionUrl, params,
                new LSHttpCallBack<L>(getActivity(), null) {

                    @Override
                    public L convertStrToBean(String strResult) {
                        return parseReceivedData(strResult);
                    }

                    @Override
                    public void onSuccess(L t) {
                        // A non-zero code shows the server message, leaves the page and data as
                        // they are, and still runs onFinish; with no rows, the error layout shows.
                        if (t.getCode() != 0) {
                            ViewInject.toast(t.getMsg());
                            if (mAdapter == null || mAdapter.getCount() == 0) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                            return;
                        }
                        // 解析数据成功，此时调用子控件对应的回调方法实现该方法
                        onSuccessCallback(t);// 因为得到的每个接口的数据是是每个功能块提供不同的数据
                                             // 故需逐个处理
                        if (t.getList() != null && t.getList().size() > 0) {
                            // Rows are appended, so after pages 1 and 2 of size 10 the list holds
                            // 20 rows.
                            mDatas.addAll(t.getList());
                        }
                        if (mAdapter == null) {

                            // On the first success the refresh layout is registered as a scroll
                            // listener, which drives loading at the bottom of the list.
                            mAdapter = getRefreshListAdapter(mListView, mDatas);
                            mAdapter.addOnScrollListener(mRefreshLayout);
                            mListView.setAdapter(mAdapter);
                        } else {
                            // Later pages pass the same grown list to the existing adapter.
                            mAdapter.refresh(mDatas);
                        }

                        mEmptyLayout.dismiss();
                        // No rows even after appending, so nothing was ever loaded; the empty
                        // state is shown and further loading stops.
                        if (mDatas.size() == 0) {
                            mRefreshLayout.setEmptyData();
                            // 结束正在加载的状态
                            mIsDatasEnd = true;
                            return;
                        }
                        KJLoger.debug(JsonUtil.toJson(t));
                        // 如果当前页码不等于总页码 并且当前页码的数据条数与每页设置的数据个数相同
                        if (t.getNow_page() == t.getSum_page()
                                || t.getCount() != getPageSize()) {// 不存在下一页数据

                            mRefreshLayout.setHasMoreData(false);
                            // 结束正在加载的状态
                            mIsDatasEnd = true;
                        } else {
                            page++;
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // If rows are already shown, only the bottom-load error is shown, and
                        // scrolling retries it; with no rows, the full no-data layout is shown.
                        if (mAdapter != null && mAdapter.getCount() > 0) {
                            mRefreshLayout.setReceiveDataError();
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, ending whichever pull-down or
                        // pull-up indicator is active.
                        mRefreshLayout.onPullDownRefreshComplete();
                        mRefreshLayout.onPullUpRefreshComplete();
                    }
                });
    }

    /**
     * 每次解析数据成功时回调方法
     */
    protected void onSuccessCallback(L t) {
    }

    /**
     * 子类实现该方法的目的是便于界面针对该方法传递特定的参数 如果参数不存在，则返回null，如有则返回HttpParams
     */
    protected HttpParams getRequestParam() {
        // Default: no extra parameters beyond page and num.
        return null;
    }

    /**
     * 获取每个页面请求的数据的页码数 子类可以对此进行重载，返回指定的数据条数
     */
    protected int getPageSize() {
        // The page size is also used in the end-of-data test in onSuccess, so a subclass that
        // overrides it changes both the request and that test.
        return AppConfig.DEFAULT_PAGE_SIZE;
    }

}
