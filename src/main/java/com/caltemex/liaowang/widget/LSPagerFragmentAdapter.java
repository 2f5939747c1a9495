/*
 * Drives a TabLayout and a ViewPager from one list of PagerInfo entries. The constructor makes
 * this the pager's adapter and links scrollable tabs to it. The add and remove methods change the
 * list, call notifyDataSetChanged and add or drop the matching tab. Each page is built by
 * reflection from its entry's class and arguments and must be a MainItemFragment, which
 * instantiateItem casts to.
 */
package com.caltemex.liaowang.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltemex.liaowang.adapter.PagerInfo;
import com.caltemex.liaowang.ui.fragment.MainItemFragment;

import java.util.ArrayList;

public class LSPagerFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<PagerInfo> mPagerInfos = new ArrayList<>();
	private FragmentManager fm;

	private TabLayout mPagerTabs;
	private ViewPager mPagerView;
	private Context mContext;

	public LSPagerFragmentAdapter(FragmentManager fm, TabLayout tabLayout,
			ViewPager viewPager) {
		super(fm);
		this.fm = fm;

		mPagerTabs = tabLayout;
		mPagerView = viewPager;
		mContext = viewPager.getContext();

		// The adapter is set before setupWithViewPager so the tabs can read it, but the list is
		// still empty here, so no tabs exist yet.
		mPagerView.setAdapter(this);
		mPagerTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		mPagerTabs.setupWithViewPager(viewPager);
		mPagerTabs.setTabsFromPagerAdapter(this);
	}

	/**
	 * 新增tab项
	 * 
	 * @param title
	 * @param subtitle
	 * @param clss
	 * @param bundle
	 */
	public void addTab(String title, String subtitle, Class<?> clss,
			Bundle bundle) {
		PagerInfo info = new PagerInfo(title, subtitle, clss, bundle);
		addFragment(info);
	}

	/**
	 * 将tab批量添加
	 * 
	 * @param infos
	 */
	public void addAllTab(ArrayList<PagerInfo> infos) {
		for (PagerInfo info : infos) {
			addFragment(info);
		}
	}

	private void addFragment(PagerInfo info) {
		// Null entries are ignored, leaving the list and the tabs unchanged.
		if (info == null)
			return;
		mPagerInfos.add(info);
		// 通知Activity或者Fragment里面的ViewPager组件有数据变化
		notifyDataSetChanged();
		mPagerTabs.addTab(mPagerTabs.newTab().setText(info.title));
	}

	/**
	 * 删除第一个item
	 */
	public void remove() {
		// The tab goes first, while the page count still matches, then its page entry; the pager
		// is moved back to the tab that stays selected.
		mPagerTabs.removeTabAt(0);
		// Needs at least one entry, since index 0 is removed without a size check.
		mPagerInfos.remove(0);
		notifyDataSetChanged();
		mPagerView.setCurrentItem(mPagerTabs.getSelectedTabPosition());
	}

	/*
	 * 把列表项都清掉，然后通知重新展示
	 */
	public void removeAll() {
		mPagerInfos.clear();
		mPagerTabs.removeAllTabs();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		PagerInfo info = mPagerInfos.get(position);
		// Position indexes the list directly, so it must stay below getCount().
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public int getCount() {
		return mPagerInfos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Super returns the fragment already held under this page's tag, or a new one from
		// getItem. Its tag is kept so the fresh replacement is stored under the same tag. Removal
		// and addition share one transaction, committed asynchronously.
		MainItemFragment fragment = (MainItemFragment) super
				.instantiateItem(container, position);
		String tag = fragment.getTag();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);// remove the old fragment

		PagerInfo info = mPagerInfos.get(position);
		fragment = (MainItemFragment) Fragment.instantiate(mContext,
				info.clss.getName(), info.args);

		ft.add(container.getId(), fragment, tag);
		ft.attach(fragment);

		ft.commit();
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPagerInfos.get(position).title;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so the pages follow
		// the list after an entry is removed.
		return POSITION_NONE;
	}
}
