/*
 * Click callback receiving any number of untyped items as varargs.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface OnItemClickListener {
    void OnItemClick(Object... items);
}
