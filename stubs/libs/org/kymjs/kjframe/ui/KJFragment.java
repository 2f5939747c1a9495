// Stand-in for KJFrame's KJFragment: a platform Fragment that binds @BindView fields and runs the init hooks.
package org.kymjs.kjframe.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类。onCreateView 顺序：inflaterView → 绑定注解 → initData → initWidget →
 * 子线程 initDataFromThread → 主线程 threadDataInited。
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {
    protected View fragmentRootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState);

    protected void initWidget(View parentView) {
    }

    protected void initData() {
    }

    /** 在子线程中执行 */
    protected void initDataFromThread() {
    }

    /** initDataFromThread 完成后在主线程调用 */
    protected void threadDataInited() {
    }

    protected void widgetClick(View v) {
    }

    /** 被重新显示时调用 */
    public void onChange() {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentRootView = inflaterView(inflater, container, savedInstanceState);
        AnnotateUtil.initBindView(this, fragmentRootView);
        initData();
        initWidget(fragmentRootView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDataFromThread();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        threadDataInited();
                    }
                });
            }
        }).start();
        return fragmentRootView;
    }
}
