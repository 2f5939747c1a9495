// Stand-in for KJFrame's KJAdapter: a list adapter that binds items through AdapterHolder and forwards scroll events.
package org.kymjs.kjframe.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器。构造时接管列表的滚动监听，再转发给 addOnScrollListener 添加的监听。
 */
public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    protected List<T> mDatas;
    private final int mItemLayoutId;
    protected boolean isScrolling;
    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<AbsListView.OnScrollListener>();

    public KJAdapter(AbsListView view, List<T> datas, int itemLayoutId) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mItemLayoutId = itemLayoutId;
        view.setOnScrollListener(this);
    }

    /** 换成新数据（可以是同一个 List）并刷新 */
    public void refresh(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public void addOnScrollListener(AbsListView.OnScrollListener l) {
        listeners.add(l);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position), isScrolling);
        return holder.getConvertView();
    }

    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
        for (AbsListView.OnScrollListener l : listeners) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener l : listeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
