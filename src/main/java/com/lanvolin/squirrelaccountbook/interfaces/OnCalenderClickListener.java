/*
 * Callback that receives a clicked date as a string.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnCalenderClickListener {
	public void OnCalenderClick(String date);
}
