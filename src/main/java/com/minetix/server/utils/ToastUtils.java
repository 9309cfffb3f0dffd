/*
 * Shows a short toast on the application context from any thread.
 */
package com.minetix.server.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts on the application context, callable from any thread.
 */
public class ToastUtils {

    public static void showShort(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts need a looper thread, and callers such as NDSoapUtil callbacks run on a worker
        // thread, so those toasts are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
