/*
 * List screen of activities built on RefreshListActivity: it supplies the list URL, parses the
 * JSON reply into ActiveList, builds rows with ActiveAdapter and routes item taps.
 */
package com.caltemex.liaowang.ui.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.caltemex.liaowang.adapter.ActiveAdapter;
import com.caltemex.liaowang.bean.ActiveList;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.NetUtil;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 活动列表页面
 *
 */
public class ActiveListActivity extends RefreshListActivity<ActiveList.ActiveBean, ActiveList> {
	
    @Override
    protected void customTBTitle(TextView tvTitle) {
        tvTitle.setText("活动");
    }
	
    @Override
    protected String getRequestURL() {
        return "https://api.newsapp.example/v2/index.php/activity/get_list";
    }
	
    @Override
    protected ActiveList parseReceivedData(String response) {
        return JsonUtil.toBean(ActiveList.class, response);
    }

    @Override
	protected void onItemClick(ActiveList.ActiveBean bean) {
    	// Opens the remote URL, with the uid parameter appended, in the in-app browser only when
    	// is_remote is 1 and the URL is non-empty; e.g. is_remote 1 with an empty URL falls back
    	// to the native detail screen for the item id.
    	if (bean.getIs_remote() == 1 && !StringUtils.isEmpty(bean.getRemote_url()))
    		showBrowserActivity("活动", NetUtil.appendUidParam(bean.getRemote_url()));
    	else
    		showActiveActivity(bean.getId());
	}

	@Override
	protected KJAdapter getRefreshListAdapter(AbsListView absListView, List listData) {
		return new ActiveAdapter(aty, absListView, listData);
	}
}
