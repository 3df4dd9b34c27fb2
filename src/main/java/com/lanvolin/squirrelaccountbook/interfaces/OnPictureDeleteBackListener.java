/*
 * Callback with no arguments, fired after a picture deletion.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnPictureDeleteBackListener {
	public void OnPictureDeleteBack();
}
