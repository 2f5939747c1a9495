package com.caltemex.liaowang.interf;

import com.caltemex.liaowang.bean.SignBean;

/**
 * Results of the sign-in status query and of signing in.
 */
public interface SignCallback {
    /**
     * Both calls carry a SignBean; status 1 means already signed in today.
     */
    void onGetStatus(SignBean signBean);

    void onHandleSign(SignBean signBean);
}
