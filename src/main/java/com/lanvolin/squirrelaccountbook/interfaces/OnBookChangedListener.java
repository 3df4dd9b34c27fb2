/*
 * Callback handed the AccountBookInfo of the book that changed.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;

public interface OnBookChangedListener {
    void onBookChanged(AccountBookInfo book);
}
