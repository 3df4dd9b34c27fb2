/*
 * Plain mutable holder: id reads 0 and name reads null until set, and the setters do no checking.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * An id with its name.
 */
public class ABean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
