/*
 * Callback that receives an open-or-closed keyboard state as a boolean.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnKeyBoardOpenListener {
	public void OnKeyBoardOpen(boolean isOpen);
}
