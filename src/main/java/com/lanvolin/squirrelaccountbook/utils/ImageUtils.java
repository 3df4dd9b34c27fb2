package com.lanvolin.squirrelaccountbook.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Resized copies of bill and head pictures for upload.
 */
public class ImageUtils {

    /** The picture at path, sampled down to about 480 x 800. */
    public static Bitmap getResizeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth / 480, options.outHeight / 800));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves bitmap as a new JPEG in the image folder and returns its path. */
    public static String saveImage(Bitmap bitmap) {
        File file = FileHelper.getCommonStorageFile(Constants.IMAGEPATH, "songshu",
                "Upload_" + System.currentTimeMillis() + ".jpg");
        BitmapUtil.commonBitmapToFile(bitmap, file);
        return file.getPath();
    }
}
