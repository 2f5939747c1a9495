/*
 * Appends the logged-in user's id as a user_id query parameter to a URL, and returns the URL
 * unchanged when nobody is logged in or the URL already mentions user_id.
 */
package com.caltemex.liaowang.utils;

import com.caltemex.liaowang.AppContext;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 网络工具类
 */
public class NetUtil {
    /**
     * 增加user_id参数
     *
     * @param url
     * @return
     */
    public static String appendUidParam(String url) {
        // An empty or null URL yields null rather than a URL.
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        String uid = AppContext.getInstance().getLoginUid();
        if (StringUtils.isEmpty(uid)) {
            return url;
        }
        // This is a substring check, so user_id appearing anywhere in the URL suppresses
        // appending.
        if (url.contains("user_id")) {
            return url;
        }

        // 增加参数;
        StringBuffer sb = new StringBuffer(url);
        // Picks the separator: a/b becomes a/b?user_id=7, while a/b?x=1 becomes a/b?x=1&user_id=7.
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append("user_id=" + uid);

        return sb.toString();
    }
}
