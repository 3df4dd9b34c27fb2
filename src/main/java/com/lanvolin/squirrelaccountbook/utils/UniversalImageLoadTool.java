package com.lanvolin.squirrelaccountbook.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

    /** uri is a web address or "file://" + a local path. */
    public static void disPlay(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
