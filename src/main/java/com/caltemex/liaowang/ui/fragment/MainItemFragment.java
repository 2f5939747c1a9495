/*
 * Shows a paged, pull-to-refresh news list for one menu item, whose id and title come from the
 * fragment arguments. initWidget finds the views, resets the paging state and calls refresh, which
 * requests a page using mPageNo, mLastId and the configured page size. A successful reply appends
 * its items to mDatas, adds the slider header and inserts ads only on page 1, updates the adapter,
 * and either advances mPageNo or marks the list ended. Pull-down, the empty-layout tap and
 * setMyArguments reset to page 1 and reload, while scrolling to the bottom fetches the next page
 * until the end flag is set.
 */
package com.caltemex.liaowang.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.MainItemAdapter2;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.bean.NewsList.NewsBean;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.utils.NetUtil;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.SliderLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class MainItemFragment extends BaseFragment {
    public static final String MENU_ITEM_ID_KEY = "menu_item_id";
    public static final String MENU_ITEM_TITLE_KEY = "menu_item_title";
    public static final String TAG = "MainItemFragment";
    // 请求参数
    private int mPageNo = 1;
    /**
     * Last item id from the server, echoed back as last_id on the next request; it is 0 after each
     * reset, when mPageNo is 1.
     */
    private int mLastId;
    private int mMenuItemId;
    private String mMenuItemTitle;

    private Context mContext;
    private View mRootView;
    private PullToRefreshList mRefreshLayout;
    private ListView mListView;

    private EmptyLayout mEmptyLayout;
    private SliderLayout mSliderView;
    private MainItemAdapter2 mAdapter;
    /**
     * Backing list handed to the adapter and grown in place; every reset clears it before
     * reloading.
     */
    private List<NewsBean> mDatas = new ArrayList<>();
    /**
     * Set once the last page or an empty result arrives; it stops pull-up loads until the next
     * reset.
     */
    private boolean mIsDatasEnd = false;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root that still has a parent is detached and reused; a kept root with no parent
        // is replaced by a newly inflated layout.
        if (mRootView != null) {
            // 已有父布局时先移除
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            } else {
                mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
        }
        return mRootView;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        mRefreshLayout = parentView.findViewById(R.id.list_refresh_list);
        mEmptyLayout = parentView.findViewById(R.id.list_empty_layout);

        // Tapping the empty or error layout shows loading and restarts from page 1 with a cleared
        // list.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                mPageNo = 1;
                mLastId = 0;
                mIsDatasEnd = false;
                mDatas.clear();
                mRefreshLayout.setRefreshing();
                refresh();
            }
        });
        initListView();

        // 初始状态刷新数据
        mPageNo = 1;
        mLastId = 0;
        mIsDatasEnd = false;
        mDatas.clear();
        // Dropping the adapter means the next successful reply builds a new one and sets it on the
        // list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetInvalidated();
            mAdapter = null;
        }
        mRefreshLayout.setRefreshing();
        refresh();
    }

    private void initListView() {
        // The ListView inside the pull-to-refresh wrapper, used for headers, clicks and the
        // adapter.
        mListView = mRefreshLayout.getRefreshView();
        mListView.setOverscrollFooter(null);
        mListView.setOverscrollHeader(null);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Paging comes from scrolling to the bottom rather than pulling up; after a failed bottom
        // load, this listener retries the same page.
        mRefreshLayout.setPullLoadEnabled(false);
        mRefreshLayout.setPullRefreshEnabled(true);
        mRefreshLayout.setScrollLoadEnabled(true,
                new IPullToRefresh.OnScrollBottomLoadErrListener() {
                    @Override
                    public void onScrollBottomLoadErr() {
                        refresh();
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the slider header: with one header, a click at position 3 reads item
                // 2, and a click on the header becomes -1 and is ignored.
                if (mListView.getHeaderViewsCount() > 0) {
                    position = position - mListView.getHeaderViewsCount();
                }
                if (position < 0) {
                    return;
                }
                NewsBean bean = mAdapter.getItem(position);
                // Ads open their click URL, with the uid parameter appended, in a browser and do
                // nothing when it is empty; other items open the news screen.
                if (bean.getIs_adv()) {
                    if (!StringUtils.isEmpty(bean.getClick_url())) {
                        String url = NetUtil.appendUidParam(bean.getClick_url());
                        ((BaseActivity) mContext).showBrowserActivity(null, url);
                    }
                } else {
                    ((BaseActivity) mContext).showMainNewsActivity(mContext, bean.getId(), bean.getList_type(),
                            bean.getList_id(), bean.getIs_remote(), bean.getRemote_url());
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards all loaded items and starts again from page 1.
                mPageNo = 1;
                mLastId = 0;
                mIsDatasEnd = false;
                mDatas.clear();
                mRefreshLayout.setRefreshing();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetInvalidated();
                }
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does nothing once the last page is loaded.
                if (mIsDatasEnd)
                    return;
                refresh();
            }
        });
    }

    @Override
    public void initData() {
        // Runs before initWidget, which starts refresh, so mContext is set before refresh casts it
        // to MainActivity.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // Without arguments the id stays 0 and the title null.
        if (argument == null) {
            return;
        }
        mMenuItemId = argument.getInt(MENU_ITEM_ID_KEY);
        mMenuItemTitle = argument.getString(MENU_ITEM_TITLE_KEY);
    }

    /**
     * Reruns initData and initWidget on the existing mRootView, which re-finds the views,
     * re-registers listeners and reloads from page 1; mRootView must already be inflated.
     */
    public void setMyArguments(Bundle argument) {
        KJLoger.debug("call setMyArguments method");
        if(argument != null) {
            mMenuItemId = argument.getInt(MENU_ITEM_ID_KEY);
            mMenuItemTitle = argument.getString(MENU_ITEM_TITLE_KEY);
            
            initData();
            initWidget(mRootView);
        }
    }

    @Override
    public void onResume() {
        // Analytics page names combine TAG with the menu title; the start is recorded before
        // super.onResume and the end before super.onPause.
        MobclickAgent.onPageStart(TAG + "--" + mMenuItemTitle);
        super.onResume();
        // The slider exists only after a first page that carried slides.
        if (mSliderView != null) {
            mSliderView.onResume();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG + "--" + mMenuItemTitle); // 保证 onPageEnd 在onPause 之前调用
        super.onPause();
        if (mSliderView != null) {
            mSliderView.onPause();
        }
    }


    public void clean() {}

    /**
     * Requests page mPageNo from the news list endpoint; the context must be a MainActivity, which
     * supplies the HTTP client.
     */
    private void refresh() {
        HttpParams params = new HttpParams();
        params.put("menu_id", mMenuItemId);
        params.put("page", mPageNo);
        params.put("last_id", mLastId);
        params.put("num", AppConfig.MAIN_NEWS_PAGE_SIZE);
        ((MainActivity) mContext).getHttp().get("https://api.site.example/v2/index.php/news/get_list", params,
                new LSHttpCallBack<NewsList>(getActivity(), NewsList.class) {
                    @Override
                    public void onSuccess(NewsList t) {
                        if (t.getList() != null && t.getList().size() > 0) {
                            mDatas.addAll(t.getList());
                        }
                        // Slides and ads are applied only to the first page, after its items have
                        // been appended.
                        if (mPageNo == 1) {
                            if (t.getSlide_list() != null && t.getSlide_list().getList() != null
                                    && t.getSlide_list().getList().size() > 0) {
                                // The slider header is added at most once per fragment, even
                                // across pull-down refreshes; each first page sets its slides.
                                if (mListView.getHeaderViewsCount() == 0 && mSliderView == null) {
                                    // Half as tall as the screen is wide: a screenW of 1080 gives
                                    // a height of 540.
                                    mSliderView = new SliderLayout(mContext, AppContext.screenW,
                                            (int) (AppContext.screenW * 0.5));
                                    mListView.addHeaderView(mSliderView);
                                }
                                mSliderView.setSliderNews(t.getSlide_list().getList());
                            }
                            if (t.getAdv_list() != null && t.getAdv_list().getList() != null && t.getAdv_list().getList().size() > 0) {
                                // Ad positions are 1-based, and index counts the ads already
                                // inserted, which shift later items down. With 10 items and ads at
                                // positions 3 and 6, the first goes to index 2 and the second to 6
                                // + 1 - 1 = 6; an ad whose target index is not below the current
                                // size is skipped without counting.
                                int index = 0;
                                for (NewsBean bean : t.getAdv_list().getList()) {
                                    bean.setIs_adv(true);
                                    if (bean.getPosition() + index - 1 < mDatas.size()) {
                                        mDatas.add(bean.getPosition() + index - 1, bean);
                                        index++;
                                    }
                                }
                            }
                        }
                        // Saved even when the page was empty, and sent as last_id on the next
                        // request.
                        mLastId = t.getLast_id();

                        // The first reply creates the adapter, hands it mRefreshLayout as a scroll
                        // listener and sets it on the list; later replies pass the same mDatas to
                        // refresh.
                        if (mAdapter == null) {
                            mAdapter = new MainItemAdapter2(getActivity(), mListView, mDatas);
                            mAdapter.addOnScrollListener(mRefreshLayout);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.refresh(mDatas);
                        }

                        mEmptyLayout.dismiss();

                        // An empty list after this reply shows the empty state and stops further
                        // loads.
                        if (mDatas.size() == 0) {
                            mRefreshLayout.setEmptyData();
                            mIsDatasEnd = true;
                            return;
                        }
                        // The next page follows the server's now_page, not the local counter:
                        // now_page 2 of sum_page 5 sets mPageNo to 3.
                        if (t.getNow_page() == t.getSum_page()) {
                            mRefreshLayout.setHasMoreData(false);
                            mIsDatasEnd = true;
                        } else {
                            mPageNo = t.getNow_page();
                            mPageNo += 1;
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // With items already shown, the error appears at the list footer;
                        // otherwise the empty layout shows its no-data state.
                        if (null != mAdapter && mAdapter.getCount() > 0) {
                            mRefreshLayout.setReceiveDataError();
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both completion calls run after every request, whichever gesture started
                        // it.
                        mRefreshLayout.onPullDownRefreshComplete();
                        mRefreshLayout.onPullUpRefreshComplete();
                    }
                });
    }

}
