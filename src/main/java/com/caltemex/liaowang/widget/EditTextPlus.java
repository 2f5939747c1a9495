/*
 * Lets XML attributes from the TextViewPlus styleable set one width and height that is applied to
 * all four compound drawables. Sizes are read once in init, which only the constructors that
 * receive attributes call, and they are applied at once to the drawables present at that moment.
 * Instances built with only a Context keep the drawables' own bounds.
 */
package com.caltemex.liaowang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.caltemex.liaowang.R;

public class EditTextPlus extends EditText {

    /**
     * -1 means unset, and both values must be set before any drawable is resized.
     */
    private int mWidth=-1,mHeight=-1;//图片大小默认不进行自定义设置

    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs,0);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewPlus, defStyle, 0);
        if (typedArray != null) {
            int N = typedArray.getIndexCount();
            for (int i = 0; i < N; i++) {
                // getIndex returns the styleable index of each attribute that is actually present,
                // so absent attributes leave the -1 defaults.
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case 0: // 图片高度
                        mHeight = typedArray.getDimensionPixelSize(attr,-1);
                        break;
                    case 1: // 图片宽度
                        mWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            typedArray.recycle();
            //获取TextView中的图片
            Drawable[] dL = getCompoundDrawables();
            int count=0;
            //遍历获取drawableLeft（0），drawableTop（1），drawablerRight（2），drawableBottom（3）中的图片
            for(Drawable dr:dL)
            {
                //设置图片大小
                setImageSize(dr,count);
                count++;
            }
            // Reassigning the drawables makes their updated bounds take effect.
            setCompoundDrawables(dL[0], dL[1], dL[2], dL[3]);
        }
    }

    private void setImageSize(Drawable img,int index)
    {
        // Empty drawable slots are skipped, and if only one of width or height is set the drawable
        // keeps its current bounds.
        if(img==null)
            return;
        //设置分辨率
        if(mWidth!=-1&&mHeight!=-1)
        {
            img.setBounds(0,0,mWidth,mHeight);
            return;
        }
    }

}
