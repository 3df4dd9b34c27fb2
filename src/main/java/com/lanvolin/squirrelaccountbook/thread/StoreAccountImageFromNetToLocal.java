/*
 * Downloads an account's image from a URL, saves it as a new JPEG under the app's shared storage
 * folder, and writes that file path into the ACCOUNT row with the given uuid. execute takes the
 * URL first and the uuid second. onPreExecute gets the DbManger on the main thread before
 * doInBackground uses it. The listener receives the path on the main thread only when the
 * download, the save and the database update all succeed.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class StoreAccountImageFromNetToLocal extends AsyncTask<String, String, String> {

    /**
     * Optional. It must be set before execute, and when it is null the result is simply dropped.
     */
    private StoreImageFromNetToLocalListener listener;
    private DbManger dbManger;

    public StoreAccountImageFromNetToLocal() {

    }

    public void setStoreImageFromNetToLocalListener(StoreImageFromNetToLocalListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dbManger=DbManger.getInstence();
    }

    @Override
    protected String doInBackground(String... params) {
        String urlPath = params[0];
        String uuid=params[1];
        if (!Utils.isBlank(urlPath)) {
            // loadImageSync blocks this background thread until the image is loaded or fails. A
            // failure gives null, which skips the save.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(urlPath);
            if (bitmap != null) {

                // The file name uses the current millisecond time, so each download gets its own
                // file.
                File localfile = FileHelper.getCommonStorageFile(
                        "/Songshu/Image", "songshu",
                        "Image_" + System.currentTimeMillis() + ".jpg");
                BitmapUtil.commonBitmapToFile(bitmap, localfile);
                Uri outputUri = Uri.fromFile(localfile);
                // 更新到数据库中

                ContentValues values = new ContentValues();
                values.put("localImagePath", outputUri.getPath());
                // If no row matches the uuid or the update fails, null is returned even though the
                // file was already written, so the listener is not called.
                boolean updated = dbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                if (updated)
                    return outputUri.getPath();
            }
        }
        return null;


    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null or blank result, from a blank URL, failed download or failed update, skips the
        // callback.
        if (!Utils.isBlank(result) && listener != null) {
            listener.onSuccess(result);
        }
    }

    public interface StoreImageFromNetToLocalListener {
        void onSuccess(String imagePath);
    }
}
