package com.mobvista.sdk.ad.http;

/**
 * <p>
 * http请求状态
 * <p>
 * 错误码说明：
 *             <ul>
 *             <li>{@link #SUCCESS} --数据拉取成功</li>
 *             <li>{@link #CONDITION_ERROR} --条件错误(请检查参数)</li>
 *             <li>{@link #NOAD} --暂无广告(服务器无广告)</li>
 *             <li>{@link #TIME_OUT} --请求超时</li>
 *             <li>{@link #ERROR} --服务器发生错误</li>
 * 
 *             </ul>
 */
public class HttpResponseStatus {
	/** 数据拉取成功 */
	public static final int SUCCESS = 200;
	/** 条件错误 */
	public static final int CONDITION_ERROR = 201;
	/** 暂无广告 */
	public static final int NOAD = 300;
	/** 请求超时 */
	public static final int TIME_OUT = 400;
	/** 服务器发生错误 */
	public static final int ERROR = 500;

}
