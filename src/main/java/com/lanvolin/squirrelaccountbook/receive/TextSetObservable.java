/*
 * Pushes one text to every registered TextView by calling setText on each, last registered first.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;
import android.widget.TextView;

/**
 * TextViews that show the current book's name.
 */
public class TextSetObservable extends Observable<TextView> {

    public void notifyChanged(String text) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                // setText touches views, so notifyChanged belongs on the main thread.
                mObservers.get(i).setText(text);
            }
        }
    }
}
