/*
 * A frameless help dialog fragment that shows one image and closes when that image is tapped.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 帮助提示弹出框
 */
public class HelloDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set before super.onCreateDialog, which builds the Dialog with the style and full_dialog
		// theme stored here.
		setStyle(STYLE_NO_FRAME, R.style.full_dialog);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.dialog_hello, container, false);
		ImageView iv_main= (ImageView) inflate.findViewById(R.id.dialog_iv_main);
		iv_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return inflate;
	}

}
