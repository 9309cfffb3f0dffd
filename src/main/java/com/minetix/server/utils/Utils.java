/*
 * Holds the Application and a list of live activities in creation order, kept current by lifecycle
 * callbacks. init must run before getApp or anything that reads sActivityList, such as SPUtils,
 * ToastUtils and ActivityUtils, because both stay null until then.
 */
package com.minetix.server.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the application context and the list of open activities (newest last).
 */
public class Utils {

    private static Application sApp;
    /**
     * Package-private so ActivityUtils can start activities from its last entry, the most recently
     * created one.
     */
    static LinkedList<Activity> sActivityList;

    public static void init(Application app) {
        sApp = app;
        sActivityList = new LinkedList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are appended as they are created, so the newest is last.
                sActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing on destroy keeps finished activities from being used as the top one.
                sActivityList.remove(activity);
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }
}
