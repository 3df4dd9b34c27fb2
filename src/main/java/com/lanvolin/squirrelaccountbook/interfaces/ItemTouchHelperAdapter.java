/*
 * Adapter hooks for removing an item and moving one between two positions.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
