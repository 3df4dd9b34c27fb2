/*
 * Callback that receives an open-or-closed state as a boolean.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface IsDrawOpen {
	public void drawState(boolean isOpen);
}
