/*
 * Callback receiving the CategoryInfo of a clicked account type view.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;

public interface OnAccountTypeViewClickListener {
    void OnAccountTypeViewClick(CategoryInfo txt);

}
