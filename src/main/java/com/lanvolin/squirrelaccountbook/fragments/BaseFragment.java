/*
 * Base fragment that gives subclasses toast, activity-launch and progress-dialog helpers, and
 * subscribes each instance to the application's account-book and user change notifications.
 * Registration happens in onActivityCreated and is undone in onDestroy, which also tears down any
 * progress dialog. The listener callbacks are empty, so subclasses override only the events they
 * need.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.interfaces.AccountBookChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.UserChangedListener;
import com.lanvolin.squirrelaccountbook.myview.CustomProgress;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class BaseFragment extends Fragment implements AccountBookChangeListener, UserChangedListener {
    /**
     * One cached progress dialog per fragment, shared by all showProgress variants and cleared by
     * closeProgress or onDestroy.
     */
    private CustomProgress mCustomProgress;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeApplication.getApplication().registerAccountBookChangeObserver(this);
        MeApplication.getApplication().registerUserChangeObserver(this);
    }

    public void showToast(String string)
    {
        ToastUtils.showToast(string);
    }

    public void openActivity(Class<?> activityClass)
    {
        Intent intent =  new Intent(getActivity(),activityClass);
        startActivity(intent);
    }

    /**
     * Creates a dialog only when none is cached. An existing one is left as it is, neither
     * re-messaged nor reshown, unlike showProgress(String).
     */
    public void showProgress() {
        if (mCustomProgress == null) {
            mCustomProgress = CustomProgress.show(getActivity(), null, false, null);
        }
    }

    /**
     * A cached dialog is reused by updating its message and showing it again, so repeated calls
     * never stack dialogs.
     */
    public void showProgress(String str) {
        if (mCustomProgress == null) {
            mCustomProgress = CustomProgress.show(getActivity(), str, false, null);
        } else {
            mCustomProgress.setMessage(str);
            mCustomProgress.show();
        }
    }

    public void showProgress(int resId)
    {
        String str = getString(resId);
        showProgress(str);
    }


    /**
     * Dismisses only while the dialog is showing and the host activity is not finishing. The field
     * is cleared only in that case, so a dialog that fails the check stays cached for the next
     * showProgress. Any exception raised here is logged instead of propagated.
     */
    public void closeProgress() {
        try {
            if ((mCustomProgress != null)
                    && mCustomProgress.isShowing()&& !getActivity().isFinishing()) {
                mCustomProgress.dismiss();
                mCustomProgress = null;
            }
        } catch (Exception e) {
            Utils.error(e.toString());
        }
    }

    @Override
    public void onBookAdd(AccountBookInfo info) {

    }

    @Override
    public void onBookChange(AccountBookInfo info) {

    }

    @Override
    public void onBookDelect(AccountBookInfo info) {

    }

    /**
     * Dismisses without the isShowing check used in closeProgress, then unregisters the two
     * observers added in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCustomProgress != null) {
            mCustomProgress.dismiss();
            mCustomProgress = null;
        }
        MeApplication.getApplication().unRegisterAccountBookChangeObserver(this);
        MeApplication.getApplication().unRegisterUserChangeObserver(this);
    }

    @Override
    public void onUserChange() {

    }
}
