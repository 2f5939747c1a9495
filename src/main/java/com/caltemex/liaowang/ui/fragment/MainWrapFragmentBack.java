/*
 * Builds the same menu-tabbed pager with a PagerSlidingTabStrip and PagerFragmentAdapter, doing
 * all the work on the main thread in initWidget. If the preference cache holds a menu string, it
 * is parsed and turned into tabs at once. Otherwise the menus are requested as a plain string. A
 * non-empty reply is cached under the same file and key, and then drawn by the same loadAppMenus
 * path. An empty reply, a failure or an unparsable menu list shows the no-data layout, whose click
 * repeats the request.
 */
package com.caltemex.liaowang.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.adapter.PagerFragmentAdapter;
import com.caltemex.liaowang.bean.Menu;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.PagerSlidingTabStrip;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class MainWrapFragmentBack extends KJFragment {

    @BindView(id = R.id.pager_tabstrip)
    protected PagerSlidingTabStrip mTabStrip;
    @BindView(id = R.id.pager)
    protected ViewPager mViewPager;
    @BindView(id = R.id.viewpage_empty_layout)
    protected EmptyLayout mEmptyLayout;
    protected PagerFragmentAdapter mAdapter;

    private View mRootView;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Reuses the root view across recreations, detaching it from any old parent first because
        // a View can be attached to only one parent.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.pager_fragment, null);
        }
        return mRootView;
    }

    @Override
    protected void initData() {
        super.initData();

        // The cast requires a MyActivity host; its fragment manager backs the tab pages.
        FragmentManager fm = ((MyActivity) getActivity())
                .getSupportFragmentManager();
        mAdapter = new PagerFragmentAdapter(fm, mTabStrip, mViewPager);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        //空页面的点击事件
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestAppMenusData();
            }
        });

        // The cache is checked after the retry listener is set, so the empty layout is already
        // clickable if the request that follows fails.
        String menuString = PreferenceHelper.readString(getActivity(), "menu_file", "menu_string");
        if( StringUtils.isEmpty(menuString) ){
            requestAppMenusData();
        }else{
            loadAppMenus(menuString);
        }


    }


    private void loadAppMenus(String menuString){
        // Parsing happens here for both cached and fresh strings, so a cached string that yields
        // no menus also ends in the no-data state.
        Menu[] menus = JsonUtil.toBean(Menu[].class, menuString);
        if( menus != null && menus.length > 0 ){
            // Tags follow list order: the first menu is "menu_0", the second "menu_1", and so on.
            int i = 0;
            for(Menu menu:menus){

                Bundle args = new Bundle();
                args.putInt("menu_item_id", menu.getId());
                args.putString("menu_item_title", menu.getTitle());
                //配置整个一个列表
                mAdapter.addTab(menu.getTitle(), "menu_"+i,
                        MainItemFragment.class, args);

                i++;
            }
            // Hides the empty layout only when at least one tab was added.
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mAdapter.notifyDataSetChanged();
        }else{
            //菜单加载失败
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }

    /**
     * 从服务端加载菜单
     */
    private void requestAppMenusData(){
        ((MainActivity)getActivity()).getHttp().get("https://api.example/v2/index.php/menus", new HttpCallBack(){

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);

                // An empty reply is neither cached nor parsed; a non-empty one is cached before
                // parsing, so text that parses to no menus is still stored and reused on the next
                // launch.
                if( StringUtils.isEmpty(strResult) ){
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }else{
                    //将菜单放至SharedPeference
                    PreferenceHelper.write(getActivity(), "menu_file", "menu_string", strResult);
                    //绘制整个列表
                    loadAppMenus(strResult);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Any request failure leaves the pager as it is and shows the no-data layout for a
                // retry.
                super.onFailure(errorNo, strMsg);
                //菜单加载失败
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        });

    }

}
