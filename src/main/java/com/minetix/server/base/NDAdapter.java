/*
 * Base for list adapters that answers count and items straight from mData and leaves getView to
 * subclasses. mData is the caller's list held by reference, so a caller that changes it must call
 * notifyDataSetChanged for the view to follow.
 */
package com.minetix.server.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the context, the data list and an inflater.
 */
public abstract class NDAdapter<T> extends BaseAdapter {

    protected Context mAct;
    protected List<T> mData;
    protected LayoutInflater mInflater;

    public NDAdapter(Context mAct, List<T> mData) {
        this.mAct = mAct;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(mAct);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when items move.
        return position;
    }
}
