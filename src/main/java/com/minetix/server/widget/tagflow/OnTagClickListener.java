package com.minetix.server.widget.tagflow;

import android.view.View;

/**
 * Tap on a tag of a FlowTagLayout.
 */
public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
