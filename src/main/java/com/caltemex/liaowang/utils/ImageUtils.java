/*
 * Provides a Glide load that resizes its ImageView to keep the picture's aspect ratio at the
 * view's current width. It also turns a picked image Uri into a file path, in two ways: directly
 * for file Uris, and by a media store query for content Uris. Both Uri helpers return null when no
 * path can be found.
 */
package com.caltemex.liaowang.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 用Glide加载图片，加载完后按图片宽高比和控件宽度调整控件高度。
     * url以tagKey为键记在控件上，只给仍显示这个url的控件调整高度。
     */
    public static void loadIntoUseFitHeight(Context context, final String url, int placeholderRes,
                                            final ImageView imageView, final int tagKey) {
        // The url is stored before loading so that, if the view is reused for another url, a late
        // callback for the old url sees a different tag and leaves the height alone.
        imageView.setTag(tagKey, url);
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide go on and show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        int padding = imageView.getPaddingLeft() + imageView.getPaddingRight();
                        // Before layout the width is 0. In that case the check below skips
                        // resizing and the view keeps its current height.
                        int width = imageView.getWidth() - padding;
                        if (url == null || !url.equals(imageView.getTag(tagKey))
                                || width <= 0 || resource.getIntrinsicWidth() <= 0) {
                            return false;
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // For example, a view 1080 wide without padding and an 800x600 image gives
                        // round(1080*600/800) = 810, to which the top and bottom padding are
                        // added. The float cast stops the division from truncating first.
                        params.height = Math.round((float) width * resource.getIntrinsicHeight()
                                / resource.getIntrinsicWidth()) + imageView.getPaddingTop()
                                + imageView.getPaddingBottom();
                        imageView.setLayoutParams(params);
                        // False here too, so Glide still sets the drawable into the view itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * file:// 形式的Uri直接取路径，其他形式返回null
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        // Any other scheme, including a Uri with no scheme, gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * content:// 形式的Uri从媒体库查出图片路径，查不到返回null
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query asks only for the DATA column, which holds the file path. A null cursor means
        // the provider could not answer.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Only the first row is read. getColumnIndexOrThrow throws
                // IllegalArgumentException if the provider lacks the column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            cursor.close();
        }
    }
}
