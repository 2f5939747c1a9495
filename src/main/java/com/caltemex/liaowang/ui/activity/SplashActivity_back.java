/*
 * Activity that only sets the splash layout and has no data or behaviour.
 */
package com.caltemex.liaowang.ui.activity;

import com.caltemex.liaowang.R;

public class SplashActivity_back extends BaseActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_splash);
	}

}
