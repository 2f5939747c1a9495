/*
 * Settings screen with three clickable rows: one checks for an app update, one opens the privacy
 * page in the in-app browser, and one opens the about screen. The back-arrow toolbar and the
 * analytics reporting come from the parent class.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.VersionUpgradeMgr;

import org.kymjs.kjframe.ui.BindView;

public class SettingActivity extends SimpleBackActivity {

	@BindView(id = R.id.ll_setting_upgrade, click = true)
	private LinearLayout mLlUpgrade;
	@BindView(id = R.id.ll_setting_privacy, click = true)
	private LinearLayout mLlPrivacy;
	@BindView(id = R.id.ll_setting_aboutus, click = true)
	private LinearLayout mLlAboutus;

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.ll_setting_upgrade:
				// A new manager is created on each tap and kept in the inherited versionUpgradeMgr
				// field before checkUpdate runs.
				versionUpgradeMgr = new VersionUpgradeMgr(aty, true);
				versionUpgradeMgr.checkUpdate();
				break;
			case R.id.ll_setting_privacy:
				showBrowserActivity("隐私政策", "https://static.newsapp.example/app/privacy.html");
				break;
			case R.id.ll_setting_aboutus:
				showActivity(aty, AboutUsActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the parent's default layout with the settings layout.
	 */
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void customTBTitle(TextView TBTitle) {
		TBTitle.setText("系统设置");
	}

}
