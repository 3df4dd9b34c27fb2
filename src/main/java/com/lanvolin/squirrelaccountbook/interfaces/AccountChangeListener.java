/*
 * Callbacks receiving an account list entry after it is added, deleted or edited.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;

public interface AccountChangeListener {
    void onAccountAdd(AccountListInfo info);
    void onAccountDelect(AccountListInfo info);
    void onAccountEdit(AccountListInfo info);
}
