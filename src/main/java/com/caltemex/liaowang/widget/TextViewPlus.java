/*
 * Extends TextView so its compound drawables can be resized from XML attributes. When both a
 * height and a width are given, every non-null drawable gets bounds of exactly that size. The
 * attributes are read once at inflation, and the one-argument constructor does no resizing.
 */
package com.caltemex.liaowang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caltemex.liaowang.R;

/**
 * 扩展图文混排，设置图片大小
 *
 */
public class TextViewPlus extends TextView {

    /**
     * -1 means unset. Both this and mWidth must be set before any drawable is resized.
     */
    private int mHeight = -1;
    private int mWidth = -1;

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typed_attrs = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewPlus, defStyleAttr, 0);
        if (typed_attrs != null) {

            int indexCount = typed_attrs.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attrIndex = typed_attrs.getIndex(i);
                // The cases are indexes into the R.styleable.TextViewPlus array: entry 0 is read
                // as the height and entry 1 as the width. Each must match the position of the
                // corresponding attribute in that array.
                switch (attrIndex) {
                    case 0:
                        mHeight = typed_attrs.getDimensionPixelSize(attrIndex, -1);// 图片高度
                        break;
                    case 1:
                        mWidth = typed_attrs.getDimensionPixelSize(attrIndex, -1);// 图片宽度
                        break;
                }
            }
            typed_attrs.recycle();
            // The drawables come back as left, top, right, bottom. setCompoundDrawables uses their
            // current bounds, so reapplying them puts the new size into effect.
            Drawable[] drawables = getCompoundDrawables();
            int i = 0;
            for (Drawable drawable : drawables) {
                setImageSize(drawable, i);
                i++;
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    private void setImageSize(Drawable drawable, int postion) {
        if (drawable == null) {
            return;
        }
        // If only one dimension was given, the drawable keeps the bounds it already had.
        boolean hasCustomSize = mWidth != -1 && mHeight != -1;
        if (hasCustomSize) {
            drawable.setBounds(0, 0, mWidth, mHeight);
        }
    }
}
