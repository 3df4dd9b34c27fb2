/*
 * Callbacks fired with a book's info after it is added, deleted or changed.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;

public interface AccountBookChangeListener {
    void onBookAdd(AccountBookInfo info);
    void onBookDelect(AccountBookInfo info);
    void onBookChange(AccountBookInfo info);
}
