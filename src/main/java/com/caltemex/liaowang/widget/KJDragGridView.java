package com.caltemex.liaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 便民服务的 GridView。拖动排序不在这里实现，FacilitateActivity 也将其关闭。
 */
public class KJDragGridView extends GridView {

    public KJDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 拖动开关；没有拖动功能，不做事 */
    public void setDragEnable(boolean dragEnable) {
    }
}
