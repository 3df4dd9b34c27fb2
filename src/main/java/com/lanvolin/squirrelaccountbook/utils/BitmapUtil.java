package com.lanvolin.squirrelaccountbook.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Category and account icons are stored as assets/&lt;name&gt;.png at mdpi size and scaled to
     * the screen's density (Utils.getScannerDensity). A missing asset gives null.
     */
    public static Bitmap decodeBitmapFromAssets(int density, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        options.inTargetDensity = density;
        InputStream in = null;
        try {
            in = MeApplication.getApplication().getAssets().open(name + ".png");
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shrinks the picture at path by a power of two toward width x height and writes it back to
     * the same file as JPEG. Returns path; a file that cannot be decoded (e.g. an empty camera file) is left
     * as it is.
     */
    public static String compressBySize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            commonBitmapToFile(bitmap, new File(path));
        }
        return path;
    }

    /** Saves bitmap as a JPEG (quality 80) to file. */
    public static void commonBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
