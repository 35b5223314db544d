/*
 * Runs each report's execute on one shared cached thread pool, away from the caller's thread;
 * outcomes reach only the task's own callbacks.
 */
package com.mobvista.sdk.statistic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计管理类
 */
public class StatisticsManager {

	private static ExecutorService mExecutorService = Executors.newCachedThreadPool();

	public static void  sendStatistics(final AbsStatisticsTask statisticsTask) {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				statisticsTask.execute();
			}
		});
	}

}
