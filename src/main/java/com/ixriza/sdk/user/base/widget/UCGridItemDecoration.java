/*
 * Adds a gap after each list item but the last: below it in a vertical list, to its right
 * otherwise. The item count is fixed at construction, so it must match the adapter's count.
 */
package com.ixriza.sdk.user.base.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spaces the items of a list: each but the last of a line gets the gap after it. */
public class UCGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private final int orientation;
    private final int itemCount;

    public UCGridItemDecoration(int horizontalSpace, int verticalSpace, int orientation, int itemCount) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.orientation = orientation;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position (-1) and the last item get no offset; with itemCount 4,
        // positions 0 to 2 get the gap.
        if (position < 0 || position >= itemCount - 1) return;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = verticalSpace;
        } else {
            outRect.right = horizontalSpace;
        }
    }
}
