package com.caltemex.liaowang.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView。底部有一个代码创建的提示（ListView 的 footer）：
 * 滚到最后一项时自动加载更多（回调 onPullUpToRefresh，显示“加载中...”，每到达底部一次只触发一次），
 * 没有更多数据时显示“没有更多数据”，加载失败显示“加载失败，点击重试”，点击（或再次滑到底部）时回调
 * OnScrollBottomLoadErrListener。
 * 滚动事件可以直接来自 ListView，也可以经适配器转发（KJAdapter.addOnScrollListener）。
 */
public class PullToRefreshList extends PullToRefreshBase<ListView> implements
        AbsListView.OnScrollListener {

    private final TextView mFooterText;

    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    /** 是否正在加载更多 */
    private boolean mLoading = false;
    /** 上次加载更多失败，等待重试 */
    private boolean mLoadError = false;
    /** 上次 onScroll 时已在底部（并已触发过加载） */
    private boolean mWasAtBottom = false;
    private IPullToRefresh.OnScrollBottomLoadErrListener mLoadErrListener;

    public PullToRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAfterError();
            }
        });
        // 套一层 FrameLayout，文字 GONE 时 footer 高度为 0
        FrameLayout footer = new FrameLayout(context);
        footer.addView(mFooterText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getRefreshView().addFooterView(footer, null, false);
        getRefreshView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 不传 attrs，避免 ListView 得到与本控件相同的 id
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshView();
        if (list.getFirstVisiblePosition() > 0)
            return false;
        return list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /**
     * 开启滚动到底部自动加载
     *
     * @param listener 加载失败后重试的回调
     */
    public void setScrollLoadEnabled(boolean enabled,
            IPullToRefresh.OnScrollBottomLoadErrListener listener) {
        mScrollLoadEnabled = enabled;
        mLoadErrListener = listener;
    }

    /**
     * 重新开始刷新：除显示头部外，还清除底部的“没有更多/失败”状态
     */
    @Override
    public void setRefreshing() {
        super.setRefreshing();
        mHasMoreData = true;
        mLoading = false;
        mLoadError = false;
        mFooterText.setVisibility(GONE);
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (hasMoreData)
            mFooterText.setVisibility(GONE);
        else
            showFooter("没有更多数据");
    }

    /**
     * 没有任何数据：停止加载更多，底部显示“暂无数据”
     */
    public void setEmptyData() {
        mHasMoreData = false;
        showFooter("暂无数据");
    }

    /**
     * 加载更多失败：停止自动加载，等用户点击底部重试
     */
    public void setReceiveDataError() {
        mLoadError = true;
        showFooter("加载失败，点击重试");
    }

    /**
     * 加载更多结束；失败或没有更多数据时保留底部提示
     */
    public void onPullUpRefreshComplete() {
        mLoading = false;
        if (mHasMoreData && !mLoadError)
            mFooterText.setVisibility(GONE);
    }

    private void showFooter(String text) {
        mFooterText.setText(text);
        mFooterText.setVisibility(VISIBLE);
    }

    private void retryAfterError() {
        if (!mLoadError || mLoading || mLoadErrListener == null)
            return;
        mLoadError = false;
        mLoading = true;
        showFooter("加载中...");
        mLoadErrListener.onScrollBottomLoadErr();
    }

    private boolean canLoadMore() {
        return mScrollLoadEnabled && mHasMoreData && !mLoading && !mLoadError && !mRefreshing;
    }

    private void startLoadMore() {
        mWasAtBottom = true;
        mLoading = true;
        showFooter("加载中...");
        if (mRefreshListener != null)
            mRefreshListener.onPullUpToRefresh(this);
    }

    /** 最后一项（footer）可见，且列表里有数据 */
    private boolean isAtBottom(int lastVisiblePosition, int totalItemCount) {
        ListView list = getRefreshView();
        return totalItemCount > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && lastVisiblePosition >= totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滑动停在底部：失败过则重试，否则加载更多
        if (scrollState != SCROLL_STATE_IDLE || !isAtBottom(view.getLastVisiblePosition(), view.getCount()))
            return;
        if (mLoadError)
            retryAfterError();
        else if (canLoadMore())
            startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // 只在“刚到达底部”时加载一次，避免布局刷新反复触发请求
        boolean atBottom = isAtBottom(firstVisibleItem + visibleItemCount - 1, totalItemCount);
        if (!atBottom)
            mWasAtBottom = false;
        else if (!mWasAtBottom && canLoadMore())
            startLoadMore();
    }
}
