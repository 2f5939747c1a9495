// Stand-in for KJFrame's BitmapCallBack: image load callbacks, all optional to override.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

/**
 * 图片加载回调（主线程）。onSuccess 只会收到非 null 的图片；onFinish 在成功和失败之后都会调用。
 */
public abstract class BitmapCallBack {

    public void onPreLoad() {
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure(Exception e) {
    }

    public void onFinish() {
    }
}
