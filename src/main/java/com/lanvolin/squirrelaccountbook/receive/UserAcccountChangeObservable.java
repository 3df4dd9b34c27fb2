/*
 * Sends add, edit and delete events for a UserAccountDetailListInfo to each registered
 * UserAccountChangeListener. Every notify method locks the observer list and walks it from the
 * end.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.interfaces.UserAccountChangeListener;

public class UserAcccountChangeObservable extends Observable<UserAccountChangeListener> {

    public void notifyAccountAdd(UserAccountDetailListInfo info) {
        synchronized (mObservers) {
            // Walking backwards means a listener that unregisters itself in the callback does not
            // make the loop skip the next one.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onUserAccountAdd(info);
            }
        }
    }

    public void notifyChanged(UserAccountDetailListInfo info) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onUserAccountEdit(info);
            }
        }
    }

    public void notifyAccountDelect(UserAccountDetailListInfo info) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onUserAccountDelect(info);
            }
        }
    }
}
