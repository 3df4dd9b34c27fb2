/*
 * Mutable holder for one day cell: the day as text, two flags that read false until set, and an
 * int grade that reads 0. It has no logic and is not Serializable.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One day cell of a calendar page.
 */
public class CalenderInfo {

    private String day;
    private boolean today;
    private boolean sel;
    private int grade;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
