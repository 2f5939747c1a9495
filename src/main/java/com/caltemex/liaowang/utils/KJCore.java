/*
 * Creates one KJBitmap lazily on the first request; synchronized stops two concurrent first calls
 * from creating two.
 */
package com.caltemex.liaowang.utils;

import org.kymjs.kjframe.KJBitmap;

/**
 * 全局共用的KJBitmap
 */
public class KJCore {

    private static KJBitmap sKJBitmap;

    public static synchronized KJBitmap getKJBitmap() {
        if (sKJBitmap == null) {
            sKJBitmap = new KJBitmap();
        }
        return sKJBitmap;
    }
}
