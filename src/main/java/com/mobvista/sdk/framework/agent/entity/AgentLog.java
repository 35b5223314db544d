/*
 * Holds one AgentLog row as read back by AgentLogOperator.queryLast, which fills every field from
 * the cursor.
 */
package com.mobvista.sdk.framework.agent.entity;

/**
 * One stored agent event: its row id and the category, action, label and value it was logged with.
 */
public class AgentLog {

    /**
     * The row id, read with getInt; deleteByIDs takes these ids to remove the rows.
     */
    private int id;

    /**
     * category, action, label and value are stored and returned as plain text columns.
     */
    private String category;

    private String action;

    private String label;

    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
