/*
 * Extracts a path's extension: "a/b.jpg" gives "jpg", while "a.dir/file" gives "" because its last
 * dot lies before the last slash.
 */
package com.caltemex.liaowang.utils;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 取文件扩展名(不含点)，没有扩展名时返回空字符串
     */
    public static String getFileFormat(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        int point = path.lastIndexOf('.');
        if (point < 0 || point < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(point + 1);
    }
}
