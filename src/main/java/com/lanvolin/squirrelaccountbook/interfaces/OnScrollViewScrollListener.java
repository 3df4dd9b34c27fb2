/*
 * Reports new and old scroll offsets on each change, and whether scrolling has become idle.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnScrollViewScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);

    void onScrollStateChanged(boolean ifIdle);
}
