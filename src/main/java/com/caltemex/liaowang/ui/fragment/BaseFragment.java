/*
 * Base fragment that builds its view once and reuses it whenever the fragment's view is recreated.
 * On the first onCreateView it asks the subclass to inflate, binds annotated views, then calls
 * initData and initWidget in that order. It then starts a background thread that runs
 * initDataFromThread and posts a message to a handler. The handler calls the callback set during
 * initDataFromThread, which runs threadDataInited on the handler's thread. Views bound with
 * bindView(id, true) route their clicks through onClick to widgetClick.
 */
package com.caltemex.liaowang.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.SoftReference;

import org.kymjs.kjframe.ui.AnnotateUtil;

/**
 * fragment基类
 *
 */
public abstract class BaseFragment extends Fragment
		implements View.OnClickListener {
    /**
     * Cached root view; once set, later onCreateView calls detach and return it instead of
     * inflating again.
     */
    protected View fragmentRootView;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the fragment; the soft reference lets the fragment be collected while a message
     * waits.
     */
    private final BaseFragmentHandle threadHandle = new BaseFragmentHandle(
            this);
    
    public static final int WHICH_MSG = 225809;

    /**
     * 初始化布局
     */
    protected abstract View inflaterView(LayoutInflater mInflater,
            ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    protected void initWidget(View parentView) {}

    /**
     * 在异步线程中执行，注册回调；执行完成后会在主线程调用
     * {@link #threadDataInited}
     */
    protected void initDataFromThread() {
        // Each fragment keeps its own callback, so its handler calls threadDataInited on it.
        callback = new ThreadDataCallBack() {
            @Override
            public void onSuccess() {
                threadDataInited();
            }
        };
    }
    
    private ThreadDataCallBack callback;

    /**
     * 在{@link #initDataFromThread()}执行完成后于主线程调用
     */
    protected void threadDataInited() {}

    /**
     * 初始化数据。
     * <p>
     * 在onStart()声明周期前调用
     */
    protected void initData() {}

    @Override
    public void onClick(View v) {
    	widgetClick(v);
    }

    /**
     * 处理通过本类注册的点击事件
     * 
     * @param v
     */
    protected void widgetClick(View v) {}

    /**
     * 注入view
     * 
     * @param viewId
     * @param <T>
     */
	protected <T extends View> T bindView(int viewId) {
        // Works only after onCreateView has set fragmentRootView; the result type is inferred from
        // the caller.
        return fragmentRootView.findViewById(viewId);
    }

    /**
     * 注入view
     * 
     * @param viewId
     * @param clickListener
     *            是否添加点击事件,只限于当前类
     * @param <T>
     */
    @SuppressWarnings("unchecked")
	protected <T extends View> T bindView(int viewId, boolean clickListener) {
        View tmp = fragmentRootView.findViewById(viewId);
        if (clickListener) {
            tmp.setOnClickListener(this);
        }
        return (T) tmp;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On a repeat call nothing is re-initialized and no new thread starts; the view is only
        // removed from its old parent so it can be attached again.
        if (fragmentRootView != null) {
            ViewGroup parent = (ViewGroup) fragmentRootView.getParent();
            if (parent != null) {
                parent.removeView(fragmentRootView);
            }
        } else {
            fragmentRootView = inflaterView(mInflater, container,
                    savedInstanceState);
            AnnotateUtil.initBindView(this, fragmentRootView);

            initData();
            //下面方法需要前面方法先完成后在调用
            initWidget(fragmentRootView);
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initDataFromThread();
                    // Sent only after initDataFromThread returns, so the callback it assigns is
                    // set before the handler reads it.
                    threadHandle.sendEmptyMessage(WHICH_MSG);
                    
                }
            }).start();
        }
        return fragmentRootView;
    }

    private static class BaseFragmentHandle extends Handler {
        private final SoftReference<BaseFragment> mOuterInstance;

        BaseFragmentHandle(BaseFragment fragment) {
            super();
            mOuterInstance = new SoftReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mOuterInstance.get();
            // Ignores other message codes and a fragment that has already been collected.
            if (msg.what != WHICH_MSG || fragment == null)
                return;

            fragment.callback.onSuccess();
        }
    }

	private interface ThreadDataCallBack {
		void onSuccess();
	}
}
