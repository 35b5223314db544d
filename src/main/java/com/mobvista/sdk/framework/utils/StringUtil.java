/*
 * Formats byte counts for display, choosing the unit by comparing against SizeUtil's thresholds
 * from the smallest up.
 */
package com.mobvista.sdk.framework.utils;

import java.util.Locale;

/**
 * 字符串格式化工具类
 */
public class StringUtil {
    /**
     * A byte count in the largest binary unit that keeps it at least 1, with two decimals:
     * 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String getSizeStr(long size) {
        // Negative sizes also take this branch, so -5 gives "-5B"; a size equal to
        // SizeUtil.KB_2_BYTE already takes the KB branch.
        if (size < SizeUtil.KB_2_BYTE) {
            return size + "B";
        } else if (size < SizeUtil.MB_2_BYTE) {
            // Locale.US keeps '.' as the decimal separator whatever the device locale.
            return String.format(Locale.US, "%.2fKB", (double) size / SizeUtil.KB_2_BYTE);
        } else if (size < SizeUtil.GB_2_BYTE) {
            return String.format(Locale.US, "%.2fMB", (double) size / SizeUtil.MB_2_BYTE);
        }
        return String.format(Locale.US, "%.2fGB", (double) size / SizeUtil.GB_2_BYTE);
    }
}
