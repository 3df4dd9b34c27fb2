package com.lanvolin.squirrelaccountbook.utils;

import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

/**
 * One Toast for the whole app: a new message replaces the one on screen.
 */
public class ToastUtils {

    private static Toast mToast;

    public static void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(MeApplication.getApplication(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
