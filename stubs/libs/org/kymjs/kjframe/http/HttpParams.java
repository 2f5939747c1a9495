// Stand-in for KJFrame's HttpParams: request parameters (strings and upload files).
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按添加顺序保存；null 值按 "" 保存。
 */
public class HttpParams {
    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        stringParams.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    /**
     * "?k=v&k2=v2"（UTF-8 URL 编码），没有字符串参数时为空。
     */
    public StringBuilder getUrlParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : stringParams.entrySet()) {
                sb.append(sb.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb;
    }
}
