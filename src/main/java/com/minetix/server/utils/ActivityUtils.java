package com.minetix.server.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities from the top (most recent) open activity and finishes them.
 */
public class ActivityUtils {

    public static void startActivity(Class<?> clz) {
        Activity top = Utils.sActivityList.getLast();
        top.startActivity(new Intent(top, clz));
    }

    public static void startActivity(Intent intent) {
        Utils.sActivityList.getLast().startActivity(intent);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void finishAllActivities() {
        // A copy, as finished activities leave the list when they are destroyed
        List<Activity> activities = new ArrayList<>(Utils.sActivityList);
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
