/*
 * Checks whether a string has the form '#' plus six characters.
 */
package com.caltemex.liaowang.utils;

import org.kymjs.kjframe.utils.StringUtils;

public class ColorUtils {
    /**
     * Requires length 7, a leading '#', and an ASCII letter or digit in each remaining place, e.g.
     * "#1a2B3c" passes and "#12345" fails.
     */
    public static boolean isColorString(String color) {
        if (StringUtils.isEmpty(color))
            return false;
        char[] charArr = color.toCharArray();
        if(charArr.length != 7 || charArr[0] != '#')
            return false;
        for(int i = 1; i < charArr.length; i++){
            if((charArr[i] < 'A' || charArr[i] > 'Z') && (charArr[i] < 'a' || charArr[i] > 'z') && (charArr[i] < '0' || charArr[i] > '9'))
                return false;
        }
        return true;
    }

}
