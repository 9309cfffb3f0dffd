package com.minetix.server.utils.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Update dialog: shows the new version's description and hands its url to the system to download.
 */
public class UpdateAppUtils {

    public static void launch(final Activity activity, final VersionModel model) {
        final boolean forced = model.forced == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本：" + model.versionCode);
        builder.setMessage(model.desc);
        builder.setCancelable(!forced);
        // The listener is set after show(), so a forced dialog stays open after the click
        builder.setPositiveButton("立即更新", null);
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.url)));
                if (!forced) {
                    dialog.dismiss();
                }
            }
        });
    }
}
