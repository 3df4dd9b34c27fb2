/*
 * Extends AccountInfo with a display time and a total money, both held as ready-made strings
 * rather than numbers; toString prints these two and then appends the parent's toString.
 */
package com.lanvolin.squirrelaccountbook.bean;

public class AccountHeadInfo extends AccountInfo{

	private String time;
	private String totalmoney;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	@Override
	public String toString() {
		return "AccountHeadInfo{" +
				"time='" + time + '\'' +
				", totalmoney='" + totalmoney + '\'' +
				"} " + super.toString();
	}
}
