/*
 * Declares the two lifecycle callbacks that every presenter must implement.
 */
package com.lanvolin.squirrelaccountbook.mvp.base;

public interface IBasePresenter {
    void OnResume();
    void OnDestory();
}
