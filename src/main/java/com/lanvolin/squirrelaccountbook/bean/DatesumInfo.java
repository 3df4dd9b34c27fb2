/*
 * A plain holder of five String properties, each with its own getter and setter. No value is
 * checked or converted, so anyone who reads an amount must parse it into a number first.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One row of the sub-total chart; every amount is kept as text.
 */
public class DatesumInfo {

    /**
     * Stays null until setTime is called, as do the other four fields, so a half-filled row
     * returns null rather than empty text.
     */
    private String time;
    private String in;
    private String out;
    private String month;
    private String all;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }
}
