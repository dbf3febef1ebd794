/*
 * Limits the list's measured width to the first child's width times a max show count, so a row of
 * equal-width buttons shows at most that many.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The list of third-party buttons; with a max show count, it is at most that many buttons wide. */
public class ThirdPartyRecyclerView extends RecyclerView {

    private int maxShowCount;

    public ThirdPartyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        // Applies only when there are more children than the cap; for example, 5 children 40px
        // wide with a cap of 3 give min(measured width, 120).
        if (maxShowCount > 0 && first != null && getChildCount() > maxShowCount) {
            setMeasuredDimension(Math.min(getMeasuredWidth(), first.getMeasuredWidth() * maxShowCount), getMeasuredHeight());
        }
    }
}
