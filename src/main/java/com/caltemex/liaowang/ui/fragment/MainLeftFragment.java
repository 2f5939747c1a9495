/*
 * A left menu panel that inflates its layout, takes every touch on its root, and turns clicks on
 * the bound menu views into calls on the host activity through MainMenuCallBack. The callback is
 * held only between onAttach and onDetach.
 */
package com.caltemex.liaowang.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.utils.MainMenuCallBack;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

public class MainLeftFragment extends KJFragment {
    
    /**
     * Set in onAttach only when the host activity implements MainMenuCallBack, and cleared in
     * onDetach.
     */
    private MainMenuCallBack mCallBack;
    
    /**
     * With click set to true, KJFragment's binding sends the clicks on these views to widgetClick.
     */
    @BindView(id = R.id.tvp_menu_item_left_return, click = true)
    protected TextView mMenuItemLeftReturn;
    
    /**主页**/
    @BindView(id=R.id.rl_main_item_index, click = true)
    protected RelativeLayout mMenuItemIndex;
    /**查询**/   
    @BindView(id=R.id.rl_main_item_select, click = true)
    protected RelativeLayout mMenuItemQuery;
    /**我要爆料**/   
    @BindView(id=R.id.rl_main_item_suggest, click = true)
    protected RelativeLayout mMenuItemSuggest;
    /**活动**/   
    @BindView(id=R.id.rl_main_item_active, click = true)
    protected RelativeLayout mMenuItemActive;
    /**游戏**/
    @BindView(id=R.id.rl_main_item_game, click = true)
    protected RelativeLayout mMenuItemGame;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root keeps no layout parameters from a
        // container.
        View view = inflater.inflate(R.layout.fragment_main_left, null);  

        return view;
    }
    
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        // 消费触摸事件，避免穿透到下层视图
        parentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event on the panel's root.
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainMenuCallBack) {
            mCallBack = (MainMenuCallBack)activity;
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        int resId = v.getId();
        // Each bound view id maps to one callback; the query row uses the rl_main_item_select id.
        // Ids without a case are ignored.
        switch (resId) {
            case R.id.tvp_menu_item_left_return :
                mCallBack.onClickReturn();
                break;
            case R.id.rl_main_item_index :
                mCallBack.onClickIndex();
                break;
            case R.id.rl_main_item_suggest :
                mCallBack.onClickSuggest();
                break;
            case R.id.rl_main_item_select :
                mCallBack.onClickQuery();
                break;
            case R.id.rl_main_item_active :
                mCallBack.onClickActive();
                break;
            case R.id.rl_main_item_game :
                mCallBack.onClickGame();
                break;
            default :
                break;
        }
    }
}
