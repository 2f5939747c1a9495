package com.caltemex.liaowang.widget.listview;

/**
 * 下拉刷新控件的回调接口
 */
public interface IPullToRefresh {

    /**
     * 滚动到底部加载失败后，用户点击底部提示（或再次滑到底部）重试时回调
     */
    interface OnScrollBottomLoadErrListener {
        void onScrollBottomLoadErr();
    }
}
