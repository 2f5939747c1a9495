package com.caltemex.liaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 旧版首页的标签栏（只有旧代码 MainWrapFragmentBack 用到，现用 TabLayout）
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
