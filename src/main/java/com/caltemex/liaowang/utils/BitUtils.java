/*
 * Reads single bits: getBitValue shifts right by bitIndex and masks the lowest bit, so value 6
 * (binary 110) with bitIndex 1 gives 1.
 */
package com.caltemex.liaowang.utils;

/**
 * 位运算工具
 */
public class BitUtils {

    /**
     * 取value第bitIndex位(从0开始)的值，返回0或1
     */
    public static int getBitValue(byte value, int bitIndex) {
        return (value >> bitIndex) & 1;
    }
}
