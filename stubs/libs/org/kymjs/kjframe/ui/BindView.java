// Stand-in for KJFrame's @BindView annotation: marks a field to be bound to a view by id.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解式绑定控件：id 为控件的资源 id，click 为 true 时把宿主设为点击监听。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    boolean click() default false;
}
