/*
 * Reserves space after each RecyclerView item equal to the size of the theme's list divider
 * drawable. The constructor reads the drawable once. getItemOffsets asks the LinearLayoutManager
 * for its orientation and adds a bottom inset for vertical lists or a right inset for horizontal
 * ones.
 */
package com.quanevel.JebKhata.AbstractClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * These equal LinearLayoutManager.HORIZONTAL (0) and VERTICAL (1), so they compare directly
     * with the value getOrientation returns.
     */
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    public DividerDecoration(Context context) {
        // Index 0 of the TypedArray is the single listDivider entry in ATTRS. recycle must come
        // after the drawable is read, because it hands the array back for reuse.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int getOrientation(RecyclerView parent) {
        try {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } catch (ClassCastException e){
            // Any layout manager that is not a LinearLayoutManager fails the cast, and that
            // failure is rethrown here with a clearer message.
            throw new IllegalStateException(
                    "DividerDecoration can only be used with a LinearLayoutManager.",e);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        View firstChild = parent.getChildAt(0);

        if (firstChild == null)
            return;

        int firstVisiblePosition = parent.getChildAdapterPosition(firstChild);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (getOrientation(parent) == VERTICAL_LIST) {
            // Only the bottom edge is padded, so a divider whose intrinsic height is 2px puts a
            // 2px gap below every item, including the last one.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
