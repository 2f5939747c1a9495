/*
 * Subclasses supply pages through getView. instantiateItem reuses the most recently removed view
 * from a pool when one is there, and destroyItem puts each removed view back while the pool has
 * room.
 */
package com.caltemex.liaowang.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 像 ListView 的适配器一样复用页面 View 的 PagerAdapter：移除的页面放入一个小的回收池，
 * 新建页面时作为 convertView 交给 getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * The pool holds at most three views; any further removed view is dropped and left for garbage
     * collection.
     */
    private static final int MAX_RECYCLED = 3;

    private final ArrayList<View> mRecycledViews = new ArrayList<>();

    /**
     * 返回 position 位置的页面，convertView 不为空时可复用
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Last in, first out; the reused view may have shown any other position, so getView must
        // rebind all of its content.
        View convertView = mRecycledViews.isEmpty() ? null
                : mRecycledViews.remove(mRecycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (mRecycledViews.size() < MAX_RECYCLED)
            mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the View itself.
        return view == object;
    }
}
