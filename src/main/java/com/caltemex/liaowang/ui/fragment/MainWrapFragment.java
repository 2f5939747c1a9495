/*
 * Shows the news section as a tabbed pager with one MainItemFragment tab per Menu. In the
 * framework's background-data step it parses the menu array cached as JSON in preferences, or, if
 * nothing is cached, posts a network fetch to the UI thread. threadDataInited then draws whatever
 * was parsed. On the fetch path mMenus is still null at that point, so the no-data layout shows
 * until the response arrives. The fetch stores the raw body in the same preference slot before it
 * is parsed and drawn. A failure shows the empty layout, and tapping it fetches again.
 */
package com.caltemex.liaowang.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.Menu;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.LSPagerFragmentAdapter;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 描述:新闻的显示列表
 */
public class MainWrapFragment extends KJFragment {

    @BindView(id = R.id.pager_tabstrip)
    private TabLayout mPagerTabs;
    @BindView(id = R.id.pager_fragments)
    protected ViewPager mPagerView;
    @BindView(id = R.id.viewpage_empty_layout)
    protected EmptyLayout mEmptyLayout;
    protected LSPagerFragmentAdapter mAdapter;

    /**
     * Set only from the preference cache in initDataFromThread; menus from the network go straight
     * to drawNewsMenus and never land here.
     */
    private Menu[] mMenus = null;
    private View mRootView;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The root view is kept across view recreations; a View may have only one parent, so it is
        // detached from its old container before being returned again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_main, null);
        }
        return mRootView;
    }

    @Override
    protected void initData() {
        super.initData();

        // The cast requires the host activity to be a MyActivity; the adapter drives the tab
        // layout and pager through that activity's fragment manager.
        FragmentManager fm = ((MyActivity) getActivity())
                .getSupportFragmentManager();
        mAdapter = new LSPagerFragmentAdapter(fm, mPagerTabs, mPagerView);
    }

    @Override
    protected void initDataFromThread() {
        super.initDataFromThread();

        // Same file and key that onSuccessInAsync writes, so a menu fetched once is reused on
        // later loads without a request.
        String menuString = PreferenceHelper.readString(getActivity(), "menu_file", "menu_string");
        if( !StringUtils.isEmpty(menuString) ){//从sp中得到了菜单数据
            mMenus = JsonUtil.toBean(Menu[].class, menuString);
        }else{
            // This method runs off the main thread, so the request is started on the UI thread
            // instead.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getRemoteMenuDatas();
                }
            });
        }

    }

    @Override
    protected void threadDataInited() {
        super.threadDataInited();
        //菜单加载完成后显示
        drawNewsMenus(mMenus);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        //空页面的点击事件
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state, then retries the remote fetch.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                getRemoteMenuDatas();
            }
        });

    }


    /**
     * 填充菜单
     */
    private void drawNewsMenus(Menu[] menus){

        // A null or empty array, whether from the cache or the server, ends in the no-data layout.
        if( menus != null && menus.length > 0 ){
            // Menus drawn by an earlier answer are replaced, not added to.
            mAdapter.removeAll();
            // The counter gives each tab a tag: three menus give "menu_0", "menu_1" and "menu_2".
            int i = 0;
            for(Menu menu:menus){

                Bundle args = new Bundle();
                // Each tab's fragment receives its menu id and title through these arguments.
                args.putInt("menu_item_id", menu.getId());
                args.putString("menu_item_title", menu.getTitle());
                //配置整个一个列表
                mAdapter.addTab(menu.getTitle(), "menu_"+i,
                        MainItemFragment.class, args);

                i++;
            }
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            // Notified once, after every tab has been added.
            mAdapter.notifyDataSetChanged();
        }else{
            //菜单加载失败
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }

    /**
     * 从服务端加载菜单
     */
    private void getRemoteMenuDatas(){
        ((MainActivity)getActivity()).getHttp().get("https://api.example/v2/index.php/menus", new LSHttpCallBack<Menu []>(getActivity(), Menu[].class){
            @Override
            public void onSuccessInAsync(byte[] t) {
                // Runs before onSuccess with the raw body, so the cache is written even if the
                // body later fails to parse into menus.
                super.onSuccessInAsync(t);
                byte[] responseBody = t;
                if( responseBody != null ){
                    // Bytes are turned into a String with the platform default charset and stored
                    // as the menu cache read by initDataFromThread.
                    PreferenceHelper.write(MainWrapFragment.this.getActivity(), "menu_file", "menu_string", new String(responseBody));
                }
            }

            // Receives the array parsed into Menu[] by LSHttpCallBack, from the class passed to
            // its constructor.
            @Override
            public void onSuccess(Menu[] t) {
                //绘制整个列表
                drawNewsMenus(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure shows the no-data layout, whose click handler retries the request.
                super.onFailure(errorNo, strMsg);
                //菜单加载失败
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        });
    }

}
