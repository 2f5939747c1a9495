// Stand-in for KJFrame's AnnotateUtil: binds @BindView fields by findViewById.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 注解工具：给 @BindView 字段赋值，click=true 时设置点击监听（宿主须实现 View.OnClickListener）。
 */
public class AnnotateUtil {

    public static void initBindView(Activity aty) {
        initBindView(aty, aty.getWindow().getDecorView());
    }

    /**
     * 扫描 target 的类及其非 android 父类中声明的字段，从 sourceView 中查找对应控件。
     */
    public static void initBindView(Object target, View sourceView) {
        // Inherited @BindView fields are bound here as well, unlike KJFrame's AnnotateUtil, which
        // reads only the target's own declared fields.
        for (Class<?> cls = target.getClass(); cls != null
                && !cls.getName().startsWith("android"); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = sourceView.findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (bind.click()) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }
}
