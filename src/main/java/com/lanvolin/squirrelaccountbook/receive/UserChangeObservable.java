/*
 * Calls onUserChange on each registered UserChangedListener, last to first, while holding the
 * list's lock.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.UserChangedListener;

public class UserChangeObservable extends Observable<UserChangedListener> {

    public void notifyChanged() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onUserChange();
            }
        }
    }
}
