/*
 * Keeps a list of PagerInfo and, for each page, makes a fragment of the recorded class with the
 * recorded arguments. The constructor attaches the adapter to the ViewPager, and addTab appends a
 * page and notifies the pager.
 */
package com.caltemex.liaowang.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltemex.liaowang.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 旧版首页的 Fragment 页面适配器，现用 widget.LSPagerFragmentAdapter。参数里的标签栏
 * PagerSlidingTabStrip 不由这里填充。
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<PagerInfo> mPagerInfos = new ArrayList<>();
    private final Context mContext;

    public PagerFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip,
            ViewPager viewPager) {
        super(fm);
        // The ViewPager's context is kept for instantiating fragments later.
        mContext = viewPager.getContext();
        viewPager.setAdapter(this);
    }

    /**
     * 新增tab项
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        // tag is stored in PagerInfo's subtitle field.
        mPagerInfos.add(new PagerInfo(title, tag, clss, args));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        PagerInfo info = mPagerInfos.get(position);
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position yet.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        return mPagerInfos.size();
    }
}
