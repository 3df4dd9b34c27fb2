/*
 * Tracks activities through the lifecycle callbacks. The list gains an activity on create and
 * loses it on destroy, and the counter rises on start and falls on stop. killApp uses the list to
 * finish every activity before killing the process. The single instance is created lazily under
 * the class lock.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by MeApplication for every activity: keeps the open activities and counts those in
 * the foreground (started, not yet stopped).
 */
public class MeActivityManager implements Application.ActivityLifecycleCallbacks {

    private static MeActivityManager instance;
    private final List<Activity> mActivities = new ArrayList<Activity>();
    /**
     * This is the number of started callbacks minus stopped callbacks; for example, after A
     * starts, B starts and A stops, it is 1.
     */
    private int mForgroundActivityCount;

    private MeActivityManager() {
    }

    public static synchronized MeActivityManager getInstence() {
        if (instance == null) {
            instance = new MeActivityManager();
        }
        return instance;
    }

    public int getForgroundActivityCount() {
        return mForgroundActivityCount;
    }

    /** Finishes every open activity and ends the process. */
    public void killApp() {
        // A copy is iterated so that removals from mActivities cannot break the loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mForgroundActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mForgroundActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
