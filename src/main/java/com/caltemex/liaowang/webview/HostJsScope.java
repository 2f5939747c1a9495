package com.caltemex.liaowang.webview;

/**
 * 提供给页面JS调用的方法集合的基类。
 * 子类里第一个参数为WebView的public static方法会由InjectedChromeClient注入到页面。
 */
public class HostJsScope {
}
