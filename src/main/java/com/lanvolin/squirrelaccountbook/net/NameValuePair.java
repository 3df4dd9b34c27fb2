/*
 * Pairs a string name with a value of any type.
 */
package com.lanvolin.squirrelaccountbook.net;

public interface NameValuePair {
    String getName();

    Object getValue();
}
