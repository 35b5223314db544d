/*
 * Binary byte-size factors, each unit 1024 times the one before.
 */
package com.mobvista.sdk.framework.utils;

/**
 * 存储空间常用换算
 */
public class SizeUtil {
    public static final long KB_2_BYTE = 1024;

    public static final long MB_2_BYTE = KB_2_BYTE * KB_2_BYTE;

    public static final long GB_2_BYTE = KB_2_BYTE * KB_2_BYTE * KB_2_BYTE;
}
