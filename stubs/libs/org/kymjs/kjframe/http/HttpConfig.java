// Stand-in for KJFrame's HttpConfig: request settings handed to the app's HTTP client.
package org.kymjs.kjframe.http;

/**
 * HTTP 配置。
 */
public class HttpConfig {
    /** 缓存目录（相对外部存储），本替代实现不使用 */
    public static String CACHEPATH;
    /** 缓存时间（分钟） */
    public int cacheTime;
    public boolean useDelayCache;
}
