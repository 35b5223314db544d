/*
 * Holds one CrashLog row as read by CrashLogOperator.queryOne; id is what deleteByID takes to
 * remove it.
 */
package com.mobvista.sdk.framework.agent.entity;

/**
 * One stored crash report: its row id and the stack trace text.
 */
public class CrashLog {

    private int id;

    private String log;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
