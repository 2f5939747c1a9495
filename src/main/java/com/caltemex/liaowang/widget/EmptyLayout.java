/*
 * A placeholder view that switches between loading, network-error, no-data and hidden states, each
 * with its own icon, spinner and message. setErrorType is the entry point that changes the
 * display, and the overridden setVisibility records HIDE_LAYOUT whenever the view is set to GONE.
 * Taps on the layout or its icon reach the listener from setOnLayoutClickListener only in the
 * error and no-data states, because the loading state turns clicks off.
 */
package com.caltemex.liaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltemex.liaowang.R;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 页面引导--页面空状态视图
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public ImageView img;
    private TextView tv;
    private ProgressBar animProgress;
    private int mErrorState = NETWORK_LOADING;
    private OnClickListener listener;
    /**
     * Cleared in the loading state so that taps are ignored while loading.
     */
    private boolean clickEnable = true;
    private String strNoDataContent = "";

    public static final int HIDE_LAYOUT = 4;
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;

    public TextView getTextView() {
        return tv;
    }

    public EmptyLayout(Context context) {
        super(context);
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated without a parent and then added as a child, so the icon, text and spinner live
        // inside this layout.
        View view = View.inflate(getContext(), R.layout.layout_empty_view,
                null);
        img = view.findViewById(R.id.iv_error_icon);
        tv = view.findViewById(R.id.tv_error_msg);
        animProgress = view.findViewById(R.id.pb_loading_icon);
        setOnClickListener(this);
        // Starting in the loading state leaves clicks off until an error or no-data state is set.
        setErrorType(NETWORK_LOADING);
        // The icon gets its own listener with the same clickEnable check as the layout itself.
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickEnable && listener != null) {
                    listener.onClick(view);
                }
            }
        });
        addView(view);
    }

    @Override
    public void onClick(View view) {
        if (clickEnable && listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * setVisibility also records HIDE_LAYOUT on GONE, so hiding by either route leaves the same
     * state.
     */
    public void dismiss() {
        mErrorState = HIDE_LAYOUT;
        this.setVisibility(View.GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    public boolean isLoadError() {
        return mErrorState == NETWORK_ERROR;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }

    public void setErrorMessage(String msg) {
        tv.setText(msg);
    }

    public void setErrorImag(int imgResource) {
        // Any failure while setting the resource is ignored, and the icon stays as it was.
        try {
            img.setImageResource(imgResource);
        }catch(Exception e){
        }
    }

    public void setNoDataContent(String noDataContent) {
        this.strNoDataContent = noDataContent;
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the default retry text unless setNoDataContent stored non-empty text.
     */
    public void setTvNoDataContent(){
        if(StringUtils.isEmpty(strNoDataContent)){
            tv.setText("无法获取数据,请重试");
        }else{
            tv.setText(strNoDataContent);
        }
    }

    public void setErrorType(int type, CharSequence tip) {
        // Every type first makes the view visible, and an unknown type changes nothing else;
        // HIDE_LAYOUT then hides it again through dismiss.
        this.setVisibility(View.VISIBLE);
        switch (type) {
            case NETWORK_ERROR:
                mErrorState = NETWORK_ERROR;
                // A null or empty tip falls back to the state's default message, in this case and
                // in the two cases below.
                if (StringUtils.isEmpty(tip)){
                    tv.setText("无法连接网络,请重试");
                }else{
                    tv.setText(tip);
                }
                img.setBackgroundResource(R.drawable.page_icon_network);
                img.setVisibility(View.VISIBLE);
                animProgress.setVisibility(View.GONE);
                clickEnable = true;
                break;
            case NETWORK_LOADING:
                mErrorState = NETWORK_LOADING;
                animProgress.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                if (StringUtils.isEmpty(tip)){
                    tv.setText("数据加载中…");
                }else{
                    tv.setText(tip);
                }
                clickEnable = false;
                break;
            case NODATA:
                mErrorState = NODATA;
                img.setBackgroundResource(R.drawable.page_icon_empty);
                img.setVisibility(View.VISIBLE);
                animProgress.setVisibility(View.GONE);
                if (StringUtils.isEmpty(tip)){
                    tv.setText("无法获取数据,请重试");
                }else{
                    tv.setText(tip);
                }
                clickEnable = true;
                break;
            case HIDE_LAYOUT:
                dismiss();
                break;
        }
    }

    public void setErrorType(int type) {
        // Passes a null tip, so the state's default message is shown.
        setErrorType(type, null);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE changes the state; INVISIBLE and VISIBLE keep the previous one, so
        // getErrorState reports HIDE_LAYOUT however the view was set to GONE.
        if (visibility == View.GONE) {
            mErrorState = HIDE_LAYOUT;
        }
        super.setVisibility(visibility);
    }
}
