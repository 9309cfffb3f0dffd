/*
 * Walks a view tree once, multiplying every positive size in px by screen width / 720 and
 * rounding. auto(Activity) starts at the content root, so it must run after setContentView. Each
 * call scales the current values, so running it twice on one tree applies the factor twice.
 */
package com.minetix.server.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales the px sizes that the layouts give (designed for a 720 px wide screen) to the screen's
 * width: layout width and height, margins, paddings and text sizes, for a whole view tree.
 */
public class AutoUtils {

    private static final float DESIGN_WIDTH = 720f;

    public static void auto(Activity activity) {
        auto(activity.findViewById(android.R.id.content));
    }

    public static void auto(View view) {
        // A 1080 px wide screen gives 1080 / 720 = 1.5, so a 20 px padding becomes 30 px.
        float scale = view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
        autoView(view, scale);
    }

    private static void autoView(View view, float scale) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without a parent may have no layout params; then only its padding and text are
        // scaled.
        if (lp != null) {
            // match_parent and wrap_content are negative and stay as they are
            if (lp.width > 0) {
                lp.width = scale(lp.width, scale);
            }
            if (lp.height > 0) {
                lp.height = scale(lp.height, scale);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = scale(mlp.leftMargin, scale);
                mlp.topMargin = scale(mlp.topMargin, scale);
                mlp.rightMargin = scale(mlp.rightMargin, scale);
                mlp.bottomMargin = scale(mlp.bottomMargin, scale);
            }
            // Setting the params back makes the parent lay the view out again with the new sizes.
            view.setLayoutParams(lp);
        }
        view.setPadding(scale(view.getPaddingLeft(), scale), scale(view.getPaddingTop(), scale),
                scale(view.getPaddingRight(), scale), scale(view.getPaddingBottom(), scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in px, so a 26 px text at scale 1.5 becomes 39 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoView(group.getChildAt(i), scale);
            }
        }
    }

    private static int scale(int px, float scale) {
        // Rounds to the nearest px: 13 px × 1.5 = 19.5 becomes 20.
        return Math.round(px * scale);
    }
}
