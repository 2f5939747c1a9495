/*
 * Ties JsCallJava to a WebView. onProgressChanged injects the bridge script once per page load.
 * onJsPrompt passes every prompt message to JsCallJava.call and confirms the prompt with its JSON
 * reply, which the injected script parses as the call's return value.
 */
package com.caltemex.liaowang.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 基于prompt的JS与Java互调。
 * <p>
 * 页面加载进度超过25%时(每个页面一次)注入JS，定义window[injectedName]，
 * injectedCls里每个第一个参数为WebView的public static方法对应一个同名JS函数。
 * <p>
 * JS调Java：JS函数调用 prompt(消息, "")，消息是JSON：
 * <pre>
 * {"method":"方法名","types":["string","number","boolean","object","function"],"args":["a",1,true,{},0]}
 * </pre>
 * types与args一一对应："string"→String，"number"→int/long/float/double(按参数类型)，
 * "boolean"→boolean，"object"→JSONObject或JSONArray，"function"→args里是JS回调表的序号，
 * Java方法收到 new JsCallback(webView, injectedName, 序号)。null可传给任何非基本类型参数。
 * 按方法名、参数个数和类型选重载。prompt的返回值(result.confirm)是JSON：
 * {"code":200,"result":返回值} 或 {"code":500,"result":"错误说明"}。
 * <p>
 * Java调JS：JsCallback.apply(args...) 执行
 * javascript:&lt;injectedName&gt;.callback(序号,permanent,参数...);
 */
public class InjectedChromeClient extends WebChromeClient {

    /**
     * Protected so that subclasses can reach the bridge, for example to add to the injected
     * script.
     */
    protected JsCallJava mJsCallJava;
    private boolean mIsInjectedJS;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mJsCallJava = new JsCallJava(injectedName, injectedCls);
    }

    /**
     * 注入页面的JS，子类可追加
     */
    protected String getInjectedJavaScriptCode(WebView webView) {
        return mJsCallJava.getPreloadInterfaceJS();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 进度回到25%以下说明开始加载新页面，需要重新注入
        if (newProgress <= 25) {
            mIsInjectedJS = false;
        } else if (!mIsInjectedJS) {
            // For progress reports of 10, 30, 60 and 100, injection happens only at 30. The script
            // also returns early if window[name] is already a bridge, so a repeat on the same page
            // keeps the existing callbacks.
            view.loadUrl("javascript:" + getInjectedJavaScriptCode(view));
            mIsInjectedJS = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        // Every prompt on the page goes to the bridge and no native dialog appears. A plain prompt
        // whose text is not JSON gets a code 500 reply.
        result.confirm(mJsCallJava.call(view, message));
        return true;
    }
}
