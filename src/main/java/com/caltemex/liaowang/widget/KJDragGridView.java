package com.caltemex.liaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.kymjs.kjframe.widget.KJAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可拖动排序的 GridView：开启拖动后，长按选中一项，拖到另一项上松手即交换两者位置。
 * 交换通过 KJAdapter.refresh 写回，其他适配器不做交换。
 */
public class KJDragGridView extends GridView {

    private boolean mDragEnable = true;
    /** 正在拖动的位置，INVALID_POSITION 表示没有拖动 */
    private int mDragPosition = INVALID_POSITION;

    public KJDragGridView(Context context) {
        this(context, null);
    }

    public KJDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mDragEnable)
                    return false;
                mDragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDragEnable(boolean dragEnable) {
        mDragEnable = dragEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION)
            return super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View dragView = getChildAt(mDragPosition - getFirstVisiblePosition());
            if (dragView != null)
                dragView.setAlpha(1f);
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (action == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != mDragPosition)
                swapItems(mDragPosition, target);
            mDragPosition = INVALID_POSITION;
        }
        // 拖动过程中不滚动、不触发点击
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void swapItems(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof KJAdapter))
            return;
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        Collections.swap(items, from, to);
        ((KJAdapter) adapter).refresh(items);
    }
}
