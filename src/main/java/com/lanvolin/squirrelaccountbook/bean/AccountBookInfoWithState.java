package com.lanvolin.squirrelaccountbook.bean;

/**
 * A book plus whether it is the current one (state 1).
 */
public class AccountBookInfoWithState extends AccountBookInfo {

    private static final long serialVersionUID = 1L;
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
