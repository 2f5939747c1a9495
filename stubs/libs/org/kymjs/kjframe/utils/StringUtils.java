// Stand-in for KJFrame's StringUtils: empty and number checks.
package org.kymjs.kjframe.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

    /** null、"" 或只含空白字符时为 true */
    public static boolean isEmpty(CharSequence input) {
        if (input == null) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isWhitespace(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** 能被 Integer.parseInt 解析时为 true */
    public static boolean isNumber(CharSequence str) {
        try {
            Integer.parseInt(String.valueOf(str));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
