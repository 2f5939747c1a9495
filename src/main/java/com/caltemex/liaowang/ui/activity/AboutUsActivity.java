/*
 * Screen that shows the about-us layout and sets a fixed Chinese title in the title bar.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.TextView;

import com.caltemex.liaowang.R;

public class AboutUsActivity extends SimpleBackActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_aboutus);
	}
	
	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("关于我们");
	}
}
