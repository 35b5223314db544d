/*
 * Holds raw response bytes and hands results to a caller-supplied object of type T.
 */
package com.mobvista.sdk.framework.http;

/**
 * http返回处理接口
 *
 */
public interface ResponsePackage<T> {

	public void setContext(byte[] data);

	public void getResponseData(T userData);
}
