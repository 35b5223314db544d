/*
 * Plain holder: the status can be set, but only the message is read back.
 */
package com.mobvista.sdk.ad.entity;

/**
 * Error passed to AdCallbackListener.onAdError: a status code and a message.
 */
public class MsgEntity {
	private int status;
	private String msg;

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
