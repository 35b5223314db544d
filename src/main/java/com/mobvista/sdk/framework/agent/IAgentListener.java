package com.mobvista.sdk.framework.agent;

/**
 * Completion callbacks, each given the finished task's type as an int.
 */
public interface IAgentListener {

	/**
	 * Agent任务结束
	 * @param task Agent任务类型
	 */
	public void onAgentTaskFinish(int task);
	
	/**
	 * Crash任务结束
	 * @param task Agent任务类型
	 */
	public void onCrashTaskFinish(int task);
}
