/*
 * Reads the installed app's versionCode through the PackageManager.
 */
package com.minetix.server.utils;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    public static int getAppVersionCode() {
        Application app = Utils.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks that the package info could not be read.
            return -1;
        }
    }
}
