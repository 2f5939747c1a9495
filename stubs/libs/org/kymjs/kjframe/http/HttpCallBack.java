// Stand-in for KJFrame's HttpCallBack: request callbacks, all optional to override.
package org.kymjs.kjframe.http;

/**
 * 请求回调。onSuccessInAsync 在子线程，其余在主线程；onFinish 在成功和失败之后都会调用。
 */
public abstract class HttpCallBack {

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
