/*
 * Static helpers that write a byte array to, or read one back from, a named file in the shared
 * Downloads directory on external storage. Both report failure through their return value (false
 * or null) after printing the stack trace, rather than by throwing.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 其他utils
 */
public class ExUtils {


    /**
     * 写sdcard数据
     */
    public static boolean writeSdcard(byte[] data,String fileName){
        // data为你要写到sdcard的数据byte[]
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Stays false unless the write completes; an exception from close after a good write still
        // leaves it true.
        boolean result = false;


        FileOutputStream fos = null;
        try {
            // Opening without append truncates any existing file of this name, so the file ends up
            // holding exactly data.
            fos = new FileOutputStream(file);
            fos.write(data);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return result;

    }

    /**
     * 读SDCARD数据
     */
    public static byte[] readSdcard(String fileName){
        // Same directory as writeSdcard, so a name written there reads back here.
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        byte[] buffer = null;
        try {
            bos = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file may arrive as
            // 1024, 1024 and 452 bytes.
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(b)) != -1) {
                bos.write(b, 0, len);
                bos.flush();
            }
            buffer = bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // Null when the file is missing or a read fails, so callers must check before using it.
        return buffer;

    }
}
