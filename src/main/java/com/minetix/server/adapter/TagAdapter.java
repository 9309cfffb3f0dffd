package com.minetix.server.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetix.server.base.NDAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows items as text tags for a FlowTagLayout. Sizes are px of the 720 px design (AutoUtils scales them).
 */
public class TagAdapter<T> extends NDAdapter<T> {

    public TagAdapter(Context context) {
        super(context, new ArrayList<T>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(mAct);
        textView.setText(String.valueOf(mData.get(position)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        textView.setTextColor(0xFF333333);
        textView.setPadding(20, 10, 20, 10);
        textView.setBackgroundColor(0xFFE5E5E5);
        return textView;
    }

    /**
     * Replaces the data with datas and refreshes.
     */
    public void onlyAddAll(List<T> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }
}
