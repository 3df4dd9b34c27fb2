/*
 * Sends add, edit and delete events for an AccountListInfo to every registered
 * AccountChangeListener. Each notify method walks the list from the end, under the list's lock.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;

public class AcccountChangeObservable extends Observable<AccountChangeListener> {

    public void notifyAccountAdd(AccountListInfo info) {
        synchronized (mObservers) {
            // Going backwards lets a listener unregister itself during its callback without
            // another listener being skipped.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAccountAdd(info);
            }
        }
    }

    public void notifyChanged(AccountListInfo info) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAccountEdit(info);
            }
        }
    }

    public void notifyAccountDelect(AccountListInfo info) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAccountDelect(info);
            }
        }
    }
}
