/*
 * Downloads an image from a URL on a background thread, saves it as a new JPEG under the app's
 * shared storage folder, and returns its path. It touches no database. The path goes to the
 * optional listener on the main thread whenever a bitmap was obtained.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class StoreImageFromNetToLocal extends AsyncTask<String, String, String> {

    private StoreImageFromNetToLocalListener listener;

    public StoreImageFromNetToLocal() {

    }

    public void setStoreImageFromNetToLocalListener(StoreImageFromNetToLocalListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is read, and any extra parameters are ignored.
        String urlPath = params[0];
        if (!Utils.isBlank(urlPath)) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(urlPath);
            if (bitmap != null) {
                // The file name is built from the current millisecond time, giving each download
                // its own file.
                File localfile = FileHelper.getCommonStorageFile(
                        "/Songshu/Image", "songshu",
                        "Image_" + System.currentTimeMillis() + ".jpg");
                BitmapUtil.commonBitmapToFile(bitmap, localfile);
                Uri outputUri = Uri.fromFile(localfile);
                return outputUri.getPath();
            }
        }
        // A blank URL or a failed load returns null, and onPostExecute then skips the listener.
        return null;


    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!Utils.isBlank(result) && listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * This nested interface is a separate type from the identically named one in
     * StoreAccountImageFromNetToLocal, so one listener object cannot serve both tasks without
     * implementing both.
     */
    public interface StoreImageFromNetToLocalListener {
        void onSuccess(String imagePath);
    }
}
