/*
 * Callback with no arguments, fired when the user changes.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface UserChangedListener {
    void onUserChange();
}
