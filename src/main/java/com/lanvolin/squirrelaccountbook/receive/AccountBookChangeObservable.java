/*
 * Passes a changed AccountBookInfo to each registered AccountBookChangeListener, from the last
 * registered to the first, while holding the list's lock.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.interfaces.AccountBookChangeListener;

public class AccountBookChangeObservable extends Observable<AccountBookChangeListener> {

    public void notifyChanged(AccountBookInfo info) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onBookChange(info);
            }
        }
    }
}
