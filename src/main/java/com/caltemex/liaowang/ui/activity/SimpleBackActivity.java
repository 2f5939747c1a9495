/*
 * Base for screens that have a back-arrow toolbar. It restyles the inherited toolbar, hides the
 * right button, and closes the screen when the left button is tapped. It also reports page start
 * and end, and resume and pause, to the analytics agent. Subclasses set the title text through
 * customTBTitle, which runs last inside customTB.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 
 * 简单的含有返回按钮的activity页面
 * 
 */
public abstract class SimpleBackActivity extends SwipeBackActivity {

	public static final String TAG = SimpleBackActivity.class.getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is named after the runtime subclass, so each concrete screen is reported
		// separately.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(aty);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(aty);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_news);
	}

	@Override
	protected void customTB(ImageView leftBtn, ImageView rightBtn,
	        TextView TBTitle) {
		super.customTB(leftBtn, rightBtn, TBTitle);
		leftBtn.setImageResource(R.drawable.arrow_thin);
		rightBtn.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParams = leftBtn.getLayoutParams();
		// Width and height both become 24dp converted to pixels for this device.
		layoutParams.width = layoutParams.height = DensityUtils.dip2px(aty, 24);
		leftBtn.setLayoutParams(layoutParams);
		TBTitle.setTextSize(20);
		customTBTitle(TBTitle);
	}

	protected abstract void customTBTitle(TextView TBTitle);

	@Override
	protected void onClickTBLeftBtn() {
		finish();
	}
}
