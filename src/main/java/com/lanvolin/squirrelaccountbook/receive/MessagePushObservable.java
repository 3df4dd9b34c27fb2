/*
 * Tells every registered MessagePushListener that a message arrived or that messages were cleared,
 * calling listeners from the end of the list while it is locked.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.MessagePushListener;

public class MessagePushObservable extends Observable<MessagePushListener> {

    public void notifyMessageReceive() {
        synchronized (mObservers) {
            // The reverse walk keeps indices valid if a listener removes itself during its
            // callback.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onMessageReceive();
            }
        }
    }

    public void notifyMessageClear() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onMessagrClear();
            }
        }
    }
}
