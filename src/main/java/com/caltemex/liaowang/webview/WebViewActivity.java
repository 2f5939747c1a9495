/*
 * Declares one method that hands back a NetBean.
 */
package com.caltemex.liaowang.webview;

import com.caltemex.liaowang.bean.NetBean;

public interface WebViewActivity {

    public NetBean getBean();

}
