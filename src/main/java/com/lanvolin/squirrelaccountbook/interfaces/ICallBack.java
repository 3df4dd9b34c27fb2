/*
 * Holds a generic listener that receives a success flag with an object.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface ICallBack {
    interface IResultObjectListener<T> {
        void get(boolean isOk, T object);
    }
}
