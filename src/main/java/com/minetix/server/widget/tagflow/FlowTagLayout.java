/*
 * Lays out one child per adapter item in rows that wrap when the next tag would pass the right
 * edge, with mSpacing between tags and between rows. setAdapter registers an observer, so every
 * notifyDataSetChanged rebuilds all children through reloadData. onMeasure and onLayout use the
 * same wrap test, so the measured height fits the rows that get placed.
 */
package com.minetix.server.widget.tagflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out as tags in rows that wrap, and reports a tap on one.
 */
public class FlowTagLayout extends ViewGroup {

    private ListAdapter mAdapter;
    private OnTagClickListener mOnTagClickListener;
    /**
     * 6 dp in px: density 2 gives 12 px.
     */
    private final int mSpacing;

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between tags, as the tags have no margins
        mSpacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Each setAdapter call adds an observer to the adapter it is given.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloadData();
            }
        });
        reloadData();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    private void reloadData() {
        // Every reload builds all views fresh and passes no convertView, so the adapter must
        // create a new view each time.
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View view = mAdapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        // position is the index at build time, which stays right because any data
                        // change rebuilds the views.
                        mOnTagClickListener.onItemClick(FlowTagLayout.this, v, position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The room a row has inside the padding.
        int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild passes each tag the parent's specs less this layout's padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A tag wraps only when its row already holds one, so an over-wide tag sits alone, and
            // with an UNSPECIFIED width everything stays on one row. With room 300, spacing 12 and
            // three 100 px tags, the row grows to 100, then 212, then 212 + 12 + 100 = 324 > 300,
            // which starts row two.
            if (lineWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED
                    && lineWidth + mSpacing + childWidth > maxLineWidth) {
                // Start a new row
                width = Math.max(width, lineWidth);
                height += lineHeight + mSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Adds the last row, which the loop never closes.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the wanted size to the parent's limits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // right is the last x a tag may reach, in the view's own coordinates.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the gap after the previous tag, so this matches onMeasure's test;
            // the first tag of a row never wraps.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Leaves room for the gap before the next tag.
            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
