/*
 * Callbacks for when a message arrives and when messages are cleared.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface MessagePushListener {
    void onMessageReceive();
    void  onMessagrClear();
}
