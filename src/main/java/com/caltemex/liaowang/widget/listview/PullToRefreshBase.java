package com.caltemex.liaowang.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：竖直的 LinearLayout，上面是刷新头部（代码创建的 TextView），下面是可刷新的控件 T。
 * 在 T 处于顶部时下拉超过头部高度后松手，即进入刷新状态并回调 onPullDownToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新回调
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHeaderView;
    private final T mRefreshView;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private boolean mPullRefreshEnabled = true;
    /** 上拉手势加载（只保存开关，底部加载由子类的滚动加载完成） */
    private boolean mPullLoadEnabled = false;
    /** 是否正在下拉刷新 */
    protected boolean mRefreshing = false;
    protected OnRefreshListener<T> mRefreshListener;

    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setVisibility(GONE);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

        mRefreshView = createRefreshableView(context, attrs);
        addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * 创建可刷新的控件
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的控件是否已滚到顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshView() {
        return mRefreshView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    /**
     * 显示“正在刷新...”的头部，进入刷新状态。不回调监听器，调用方自己发起请求。
     */
    public void setRefreshing() {
        mRefreshing = true;
        showHeader(mHeaderHeight, "正在刷新...");
    }

    /**
     * 下拉刷新结束，收起头部
     */
    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        mHeaderView.setVisibility(GONE);
    }

    private void showHeader(int height, String text) {
        mHeaderView.getLayoutParams().height = height;
        mHeaderView.setText(text);
        mHeaderView.setVisibility(VISIBLE);
        mHeaderView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 顶部向下拖动超过 touchSlop 时接管事件
            return mPullRefreshEnabled && !mRefreshing
                    && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnabled || mRefreshing)
            return false;
        int distance = (int) ((ev.getY() - mDownY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (distance > 0)
                    showHeader(distance, distance >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getAction() == MotionEvent.ACTION_UP && distance >= mHeaderHeight) {
                    setRefreshing();
                    if (mRefreshListener != null)
                        mRefreshListener.onPullDownToRefresh(this);
                } else {
                    mHeaderView.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
