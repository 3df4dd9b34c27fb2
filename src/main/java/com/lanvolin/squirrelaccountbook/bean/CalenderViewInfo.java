/*
 * The day as text plus one selection flag, false until set. Unlike CalenderInfo, it has no today
 * flag and no grade.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One day cell of the calendar view.
 */
public class CalenderViewInfo {

    private String day;
    private boolean sel;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
