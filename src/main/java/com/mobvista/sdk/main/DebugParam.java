/*
 * Global debug switches; final ones are compile-time constants, the others can be changed at
 * runtime.
 */
package com.mobvista.sdk.main;

/**
 * 调试参数
 *
 */
public class DebugParam {

    public static final boolean CACHE_IP = false;
    public static boolean TEST_SERVER = false;
    public static boolean TEST = false;
    public static boolean LOCAL_DOWNLOAD = false;
    public static final boolean DEBUG_NATIVE = false;
    public static boolean LOG_PRINT = false;
}
