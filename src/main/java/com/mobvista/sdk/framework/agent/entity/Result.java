/*
 * Holds an upload's reply as a status code and a message, with no checks and no defaults beyond 0
 * and null.
 */
package com.mobvista.sdk.framework.agent.entity;

/**
 * Server answer to an agent or crash log upload: the status code and its message.
 */
public class Result {

    private int status;

    private String msg;

    public int getStatus() {
        return status;
    }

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
