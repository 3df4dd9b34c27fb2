package com.lanvolin.squirrelaccountbook.bean;

/**
 * 借出 list row (one per person, from AccountDetail): the same shape as a 借入 row.
 */
public class MyJieChuListInfo extends MyJieRuListInfo {
}
