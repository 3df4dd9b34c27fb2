package com.lanvolin.squirrelaccountbook.bean;

/**
 * 借出 detail row (from AccountDetail): the same shape as a 借入 detail row.
 */
public class MyJieChuDetailListInfo extends MyJieRuDetailListInfo {
}
