/*
 * Callback that receives the file path of a selected picture.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnPictureSelectBackListener {
	public void OnPictureSelectBack(String filePath);
}
