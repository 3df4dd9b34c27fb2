/*
 * Callbacks receiving a user account detail entry after it is added, deleted or edited.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;

public interface UserAccountChangeListener {
    void onUserAccountAdd(UserAccountDetailListInfo info);
    void onUserAccountDelect(UserAccountDetailListInfo info);
    void onUserAccountEdit(UserAccountDetailListInfo info);
}
