/*
 * A mutable label entry holding its text, a count and an int state that a list can toggle through
 * setState.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 标签 (LABLE table Content/Count); state 1 = selected.
 */
public class LabelInfo {

    private String content;
    private int count;
    /**
     * Defaults to 0, so a new label starts unselected under the 1 = selected rule.
     */
    private int state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
