/*
 * Base presenter that keeps the view it was built with and gives empty lifecycle hooks for
 * subclasses to override.
 */
package com.lanvolin.squirrelaccountbook.mvp.base;

import com.lanvolin.squirrelaccountbook.mvp.view.IView;

public class BasePresenter<T extends IView> implements IBasePresenter {
    protected T mView; //MVP中的View
    public BasePresenter(T view) {
        mView=view;
    }

    @Override
    public void OnResume() {

    }

    @Override
    public void OnDestory() {

    }
}
