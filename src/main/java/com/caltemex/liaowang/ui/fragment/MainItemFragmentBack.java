/*
 * Shows one menu's news list as pages loaded from the server, with pull-down reload, loading more
 * on scroll to the bottom, a slide header and ads placed among the rows. The menu id and title
 * come from the fragment arguments in onCreate, or later through setMyArguments. initWidget wires
 * the list and resets paging, then calls refresh. refresh fetches one page and merges its rows
 * into mDatas, the list the adapter shows, and moves page and mIsDatasEnd forward. mContext must
 * be set by initData before refresh runs, because refresh and the click handler cast it to the
 * hosting activities; setMyArguments keeps that order.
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
import com.caltemex.liaowang.adapter.MainItemAdapter;
import com.caltemex.liaowang.bean.NewsList;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.NetUtil;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.SliderLayout;
import com.caltemex.liaowang.widget.listview.IPullToRefresh;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 主页导航碎片视图容器类（显示新闻列表这里）
 */
public class MainItemFragmentBack extends BaseFragment{
    // 记录当前项菜单ID
    public final static String MENU_ITEM_ID_KEY = "menu_item_id";
    // 记录当前项菜单标题
    public final static String MENU_ITEM_TITLE_KEY = "menu_item_title";
    
    /**
     * Together with the menu title, it forms the page name sent to MobclickAgent in onResume and
     * onPause, so the start and end calls use the same key.
     */
    public final static String TAG = MainItemFragmentBack.class.getSimpleName();

    /**
     * Cached across view re-creation so the list, adapter and header survive when the fragment's
     * view is rebuilt.
     */
    private View mRootView;
    private int mMenuItemId;
    private String mMenuItemTitle;

    private PullToRefreshList mRefreshLayout;
    private ListView mListView;
    private MainItemAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * The 1-based page number sent with each request. It goes back to 1 on every full reload, and
     * it moves forward only after a successful, full, non-final page, so a retry asks for the same
     * page again.
     */
    private int page = 1;
    /**
     * The one list handed to the adapter, holding news rows with ads inserted among them. Only a
     * full reload clears it; each later page is appended to it.
     */
    private List<NewsList.NewsBean> mDatas = new ArrayList<NewsList.NewsBean>();
    /**
     * Null until a first page arrives with slides. After that, the same header view is reused and
     * receives the resume and pause events.
     */
    private SliderLayout mSliderView;

    // 数据请求是否到最后一页
    private boolean mIsDatasEnd = false;
    private Context mContext;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        KJLoger.debug("call inflaterView method" + mMenuItemTitle);
        // A View can have only one parent, so a cached root is detached from its old container
        // before it is returned again; adding it while it still has a parent throws
        // IllegalStateException.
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
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        mRefreshLayout = parentView.findViewById(R.id.list_refresh_list);
        mEmptyLayout = parentView.findViewById(R.id.list_empty_layout);
        // Tapping the empty or error layout shows the loading state and reloads from page 1 with
        // the rows cleared.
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

        // Every call, including one from setMyArguments, drops the loaded rows and starts again at
        // page 1 for the current menu id.
        page = 1;
        mIsDatasEnd = false;
        mDatas.clear();
        refresh();
    }

    private void initListView() {
        mListView = mRefreshLayout.getRefreshView();
        // Removes the overscroll drawables and the edge effect, so pull-to-refresh handles the
        // over-pull gestures alone.
        mListView.setOverscrollFooter(null);
        mListView.setOverscrollHeader(null);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // More data loads on scrolling to the bottom, not on pull-up. If that load fails, the
        // error callback calls refresh again with the unchanged page.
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
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //减去列表头部占据的位置，获得原始列表位置
                if (mListView.getHeaderViewsCount() > 0) {
                    position = position - mListView.getHeaderViewsCount();
                }
                // Taps on a header such as the slider give a negative position after the shift and
                // are ignored. For example, with one header, position 0 becomes -1 and is skipped,
                // and position 1 becomes row 0.
                if (position < 0) {
                    return;
                }
                // 判断广告列表
                NewsList.NewsBean item = mAdapter.getItem(position);
                // An ad with a click URL opens it in the browser screen with a uid parameter
                // added; an ad with an empty URL does nothing. Other rows open the news screen
                // with the row's id, list type, list id and remote fields.
                if (item.getIs_adv()) {
                    if (!StringUtils.isEmpty(item.getClick_url())) {
                        String url = NetUtil.appendUidParam(item.getClick_url()) ;
                        ((BaseActivity)mContext).showBrowserActivity(null, url);
                    }
                } else {
                    ((BaseActivity)mContext).showMainNewsActivity(
                            mContext, item.getId(), item.getList_type(),
                            item.getList_id(), item.getIs_remote(), item.getRemote_url());
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                mIsDatasEnd = false;
                mDatas.clear();
                if (mAdapter != null) {
                    // The adapter is told its data is invalid at once, because mDatas was just
                    // emptied under it, before the new first page arrives.
                    mAdapter.notifyDataSetInvalidated();
                }
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the last page has been seen, pull-up does not request anything.
                if (mIsDatasEnd)
                    return;
                refresh();
            }
        });
    }

    @Override
    public void initData() {
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the id stays 0 and the title null, and the request is sent with
        // menu_id 0.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mMenuItemId = args.getInt(MENU_ITEM_ID_KEY);
        mMenuItemTitle = args.getString(MENU_ITEM_TITLE_KEY);
    }
    
    /**
     * 设置菜单项参数
     */
    public void setMyArguments(Bundle args) {
        KJLoger.debug("call setMyArguments method");
        if (args != null) {
            // Takes the new menu, sets mContext, and rebuilds on the cached root view, so the list
            // reloads from page 1 for that menu.
            mMenuItemId = args.getInt(MENU_ITEM_ID_KEY);
            mMenuItemTitle = args.getString(MENU_ITEM_TITLE_KEY);
            initData();
            initWidget(mRootView);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG + "--" + mMenuItemTitle);
        if (mSliderView != null) {
            // Passes the lifecycle on to the slider, if one exists, so it can resume on onResume
            // and pause on onPause.
            mSliderView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG + "--" + mMenuItemTitle);
        if (mSliderView != null) {
            mSliderView.onPause();
        }
    }

    /**
     * 请求加载数据
     * 可以加载滑动条、广告位、新闻列表
     */
    private void refresh() {
        // Requests one page of size MAIN_NEWS_PAGE_SIZE for the current menu id and page.
        HttpParams mParams = new HttpParams();
        mParams.put("menu_id", mMenuItemId);
        mParams.put("page", page);
        mParams.put("num", AppConfig.MAIN_NEWS_PAGE_SIZE);
        
        ((MainActivity)mContext).getHttp().get("https://api.news.example/v2/index.php/news/get_list", mParams,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // An empty body changes no data, and page and the end flag keep their
                        // values; with no rows shown, the error layout offers a retry.
                        if (StringUtils.isEmpty(response)) {
                            KJLoger.debug(TAG + "返回空数据");
                            if (mAdapter == null || mAdapter.getCount() == 0) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                            return;
                        }
                        NewsList mListBean = JsonUtil.toBean(
                                NewsList.class, response);
                        // A null or empty list adds nothing; the rest of the handler still runs.
                        if (mListBean.getList() != null && mListBean.getList().size() > 0) {
                            mDatas.addAll(mListBean.getList());
                        }
                        // Slides and ads are only taken from the first page. The slider is added
                        // as a header only once, while mSliderView is null; each first page then
                        // sets its slides.
                        if (page == 1) {
                            if (mListBean.getSlide_list() != null
                                    && mListBean.getSlide_list().getList() != null
                                    && mListBean.getSlide_list().getList().size() > 0) {
                                if(mSliderView == null) {
                                    mSliderView = new SliderLayout(mContext, 
                                            AppContext.screenW, (int)(AppContext.screenW * 0.50));
                                    mListView.addHeaderView(mSliderView);
                                }
                                mSliderView.setSliderNews(
                                        mListBean.getSlide_list().getList());
                            }
                            if(mListBean.getAdv_list() != null
                                    && mListBean.getAdv_list().getList() != null
                                    && mListBean.getAdv_list().getList().size() > 0)
                            {
                                // Each ad's position is 1-based among news rows, and i counts ads
                                // already inserted. With positions 3 and 5, the first goes to
                                // index 2 and the second to 2+1+5-1-1=5, after the earlier ad
                                // pushed rows down. A position past the list size is skipped.
                                int i = 0;
                                for(NewsList.NewsBean item : mListBean.getAdv_list().getList()) {
                                    item.setIs_adv(true);
                                    KJLoger.debug("add adv in position:" + (item.getPosition() - 1));
                                    if (i+item.getPosition()-1 <= mDatas.size()) {
                                        mDatas.add(i+item.getPosition()-1, item);
                                        i++;
                                    }
                                }
                            }
                        }
                        
                        // The adapter is built once around mDatas and registered as a scroll
                        // listener of the refresh layout. Later pages only hand it the same list
                        // again.
                        if (mAdapter == null) {
                            mAdapter = new MainItemAdapter(mListView, mDatas);
                            mAdapter.addOnScrollListener(mRefreshLayout);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.refresh(mDatas);
                        }

                        // Any successful parse hides the loading or error layout, even when the
                        // list stays empty.
                        mEmptyLayout.dismiss();

                        // If no rows are held after a load, the layout shows its empty-data state
                        // and further loading stops.
                        if (mDatas.size() == 0) {
                            mRefreshLayout.setEmptyData();
                            mIsDatasEnd = true;
                        } else {
                            // Another page is requested only if the server's current page differs
                            // from the total and the count equals the page size. For example, page
                            // 2 of 5 with a full page sets page to 3; page 5 of 5, or a short
                            // page, marks the end.
                            if (mListBean.getNow_page() !=
                                    mListBean.getSum_page()
                                    && mListBean.getCount() == AppConfig.MAIN_NEWS_PAGE_SIZE)
                                page++;
                            else {
                                mRefreshLayout.setHasMoreData(false);
                                mIsDatasEnd = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // With rows already shown, the footer shows an error, and scrolling to the
                        // bottom can retry. With nothing shown, the empty layout appears, and a
                        // tap on it reloads.
                        if (mAdapter != null && mAdapter.getCount() > 0) {
                            mRefreshLayout.setReceiveDataError();
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both completion calls run after every request, so whichever gesture
                        // started it, the pull-down or pull-up indicator ends.
                        mRefreshLayout.onPullDownRefreshComplete();
                        mRefreshLayout.onPullUpRefreshComplete();
                    }
                });
    }
}
