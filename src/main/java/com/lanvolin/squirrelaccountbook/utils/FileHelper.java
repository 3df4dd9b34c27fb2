package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /** dir is a folder under the sd card such as Constants.IMAGEPATH; it is created if needed. */
    public static File getSDCardFile(String dir, String fileName) {
        File folder = new File(Constants.PATH_SDCARD + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * A file in sdDir on the sd card, or in the app's private folder innerDir when no sd card is
     * mounted.
     */
    public static File getCommonStorageFile(String sdDir, String innerDir, String fileName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getSDCardFile(sdDir, fileName);
        }
        return new File(MeApplication.getApplication().getDir(innerDir, Context.MODE_PRIVATE), fileName);
    }

    /**
     * Copies every file and folder in fromDir into toDir, creating toDir. False when fromDir can't
     * be read, toDir can't be made or a file fails to copy.
     */
    public static boolean copyDirectiory(String fromDir, String toDir) {
        File to = new File(toDir);
        to.mkdirs();
        File[] files = new File(fromDir).listFiles();
        if (files == null || !to.isDirectory()) {
            return false;
        }
        boolean copied = true;
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copied &= copyDirectiory(file.getPath(), target.getPath());
            } else {
                copied &= copyFile(file, target);
            }
        }
        return copied;
    }

    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
