/*
 * Adapts the string-based HttpCallBack to typed results. The raw response goes through
 * convertStrToBean, after which either onSuccess(T) or onFailure(-1, ...) follows.
 */
package com.caltemex.liaowang.utils;

import android.content.Context;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 把返回的字符串转成实体后交给onSuccess(T)。
 * clazz可以为null，这时子类覆写convertStrToBean自己解析。
 */
public abstract class LSHttpCallBack<T> extends HttpCallBack {

    protected final Context mContext;
    private final Class<T> mClazz;

    public LSHttpCallBack(Context context, Class<T> clazz) {
        this.mContext = context;
        this.mClazz = clazz;
    }

    /**
     * 解析成功后在主线程回调
     */
    public abstract void onSuccess(T t);

    /**
     * 字符串转实体，解析失败返回null
     */
    public T convertStrToBean(String t) {
        return JsonUtil.toBean(mClazz, t);
    }

    @Override
    public void onSuccess(String t) {
        // Calling super first keeps whatever the base class does with the raw string.
        super.onSuccess(t);
        T bean = convertStrToBean(t);
        if (bean == null) {
            // Any null result, from bad JSON or an empty body, ends here, so onSuccess(T) never
            // receives null.
            onFailure(-1, "数据解析错误");
            return;
        }
        onSuccess(bean);
    }
}
