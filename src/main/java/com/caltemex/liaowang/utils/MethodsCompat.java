/*
 * Static wrappers around Activity, MediaStore, Context, View and Window calls, each passing its
 * arguments straight to the platform method. Three of them first check the running API level and
 * do nothing on older releases, so callers get no effect and no signal there.
 */
package com.caltemex.liaowang.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.io.File;

/**
 * Description: 方法兼容具体实现的类
 */
public class MethodsCompat {

    public static void overridePendingTransition(Activity activity, int enterAnim,
            int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
            BitmapFactory.Options options) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    /**
     * The platform returns null when shared storage is unavailable, so callers must check the
     * result before using it.
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Below HONEYCOMB the activity is not recreated at all.
     */
    public static void recreate(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        }
    }

    /**
     * Below HONEYCOMB the layer type and paint are ignored.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Below ICE_CREAM_SANDWICH the ui options are not applied.
     */
    public static void setUiOptions(Window window, int uiOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setUiOptions(uiOptions);
        }
    }
}
