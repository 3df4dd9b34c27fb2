/*
 * Hooks telling a view holder when it becomes selected and when it is cleared.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
