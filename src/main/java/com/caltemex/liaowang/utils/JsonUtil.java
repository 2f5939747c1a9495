/*
 * Shares one Gson between all callers for converting JSON text to beans and back. Because toBean
 * turns parse errors into null, callers check for null instead of catching.
 */
package com.caltemex.liaowang.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

/**
 * JSON与实体类互转(Gson)。
 * 非静态内部类的实体(如AwardList.AwardBean)也能创建；数组类(如Menu[].class)同样适用。
 */
public class JsonUtil {

    /** Object类型的字段(如Vote的info)里的整数保持整数，原样转给网页 */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * 把json转成实体，json为空或格式不对时返回null
     */
    public static <T> T toBean(Class<T> clazz, String json) {
        try {
            // Gson gives null for null or empty input. A well-formed value of the wrong shape,
            // such as an array for a bean class, throws JsonSyntaxException, which is caught here
            // as well.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
