package com.lanvolin.squirrelaccountbook.utils;

import android.graphics.Bitmap;

import java.io.File;

public class CompressBitmapHelper {

    public static void commonBitmapToFile(Bitmap bitmap, File file) {
        BitmapUtil.commonBitmapToFile(bitmap, file);
    }
}
