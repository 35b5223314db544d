/*
 * Level-filtered logging front end over android.util.Log, driven by static state shared by all
 * callers. The debug overloads fill in the tag "Tag", the level DEBUG or no throwable, and all end
 * in the four-argument debug. That method drops the message when the level is SLIENT, when
 * filtering is on and the tag is not registered, or when the level is below sDebugLevel. log then
 * picks the matching Log method, and timerStart and timerEnd share sTime to report elapsed
 * milliseconds.
 */
package com.mobvista.sdk.framework.log;

import java.util.HashSet;

public class Logger {

	public static final int SLIENT = 0;
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int ASSERT = 6;


    public static HashSet<String> sTags = null;
	/**
	 * The default SLIENT silences everything; otherwise messages print only when level >= this,
	 * e.g. WARN (4) keeps WARN and ERROR but drops DEBUG (2).
	 */
	private static int sDebugLevel = SLIENT;// 默认不输出
	private static boolean sFilterEnabled = false;
    private static long sTime = 0;

    /**
     * 增加调试标签，调试日志根据现制定的调试标签进行输出
     * @param tag the tag for debug
     */
    public static void addFilterTag(String tag) {
        if (sTags == null) {
            sTags = new HashSet<String>();
        }
        sTags.add(tag);
    }

    public static void setDebugLevel(int level) {
		sDebugLevel = level;
    }
    public static void timerStart(String tag) {

        Logger.sTime = System.currentTimeMillis();
        Logger.debug(Logger.INFO, tag == null ? "Tag" : tag, "---------> Debug Timer Start <");

    }

    public static void timerEnd(String tag) {

        // Measures from the last timerStart; both timer messages use INFO, so they show only while
        // sDebugLevel is VERBOSE, DEBUG or INFO.
        long whichTime = System.currentTimeMillis() - Logger.sTime;
        Logger.debug(Logger.INFO, tag == null ? "Tag" : tag, "---------> Debug Timer End : [" + whichTime + "ms] <");

    }

	public static void debug(String text) {
		debug(DEBUG, "Tag", text);
	} 

	public static void debug(int level, String text) {
		debug(level, "Tag", text);
	}

	public static void debug(int level, String tag, String text) {
		debug(level, tag, text, null);
	}

	public static void debug(int level, String tag, String text,
			Throwable tr) {
        if (sDebugLevel != SLIENT) {
            // 如果！sFilterEnabled则输出所有log
            // 由于sTags不一定会初始化，故增加一个条件判断sFilterEnabled
            if (!Logger.sFilterEnabled || Logger.sTags.contains(tag)) {
                if (level >= sDebugLevel) {
                    log(level, tag, text, tr);
                }
            }
        }
	}

	private static void log(int level, String tag, String text, Throwable tr) {
		if (tr == null) {
			switch (level) {
				case VERBOSE:
					android.util.Log.v(tag, text);
					break;
				case DEBUG:
					android.util.Log.d(tag, text);
					break;
				case INFO:
					android.util.Log.i(tag, text);
					break;
				case WARN:
					android.util.Log.w(tag, text);
					break;
				case ERROR:
					android.util.Log.e(tag, text);
					break;

				// ASSERT and unknown levels pass debug's check but print nothing here.
				default:
					break;
			}
		} else {
			switch (level) {
				case VERBOSE:
					android.util.Log.v(tag, text, tr);
					break;
				case DEBUG:
					android.util.Log.d(tag, text, tr);
					break;
				case INFO:
					android.util.Log.i(tag, text, tr);
					break;
				case WARN:
					android.util.Log.w(tag, text, tr);
					break;
				case ERROR:
					android.util.Log.e(tag, text, tr);
					break;

				default:
					break;
			}
		}
	}
}
