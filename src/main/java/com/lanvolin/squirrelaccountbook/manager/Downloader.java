/*
 * Streams one HTTP response body into a file under the Songshu folder on external storage and
 * reports progress through a Callback. run reports the content length first, then the running byte
 * count after every buffer, then either finish or, on an IOException, error; each report is
 * skipped while no listener is set. mListener is volatile so that a listener set from another
 * thread is seen by the download thread.
 */
package com.lanvolin.squirrelaccountbook.manager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to &lt;sd card&gt;/Songshu/fileName, the path DownLoadMannager installs from.
 * Run it on its own thread; the listener is called on that thread.
 */
public class Downloader implements Runnable {

    public interface Callback {
        /** total and downloaded bytes so far */
        void update(int total, int len);

        void downLoadFinish(int index);

        void updateTotalLength(int length, int index);

        void downLoadError(int type);
    }

    private final String mUrl;
    private final String mFileName;
    private final int mIndex;
    private volatile Callback mListener;

    /** index is handed back in the callbacks. */
    public Downloader(String url, String fileName, int index) {
        mUrl = url;
        mFileName = fileName;
        mIndex = index;
    }

    public void setListener(Callback listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // This is -1 when the server sends no length, and it is passed on unchanged, so update
            // can also receive a total of -1.
            int total = connection.getContentLength();
            if (mListener != null) {
                mListener.updateTotalLength(total, mIndex);
            }
            File dir = new File(Utils.getSdCardRoot(MeApplication.getApplication()) + "/Songshu/");
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // below throws and the error path runs.
            dir.mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(new File(dir, mFileName));
            byte[] buffer = new byte[8192];
            // This is the running sum of the bytes read so far; for a 20000-byte body, the last
            // update receives (20000, 20000).
            int len = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                len += count;
                if (mListener != null) {
                    mListener.update(total, len);
                }
            }
            out.flush();
            if (mListener != null) {
                mListener.downLoadFinish(mIndex);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.downLoadError(mIndex);
            }
        } finally {
            // This runs on success and on error alike; disconnect sits outside this inner try, so
            // it still runs if closing a stream throws.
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
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
