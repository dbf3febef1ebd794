/*
 * A horizontal row holding a text label and a thin light-grey line, centred vertically; the line
 * can be hidden while the label stays.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A label with a divider line beside it. */
public class CommonHorizontalDriverView extends LinearLayout {

    private final TextView textView;
    private final View line;

    public CommonHorizontalDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        addView(textView);
        line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // Zero width with weight 1 stretches the 1-pixel-high line over the width the label
        // leaves.
        addView(line, new LayoutParams(0, 1, 1f));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setShowDividerLine(boolean show) {
        // GONE rather than INVISIBLE, so the row shrinks to the label alone.
        line.setVisibility(show ? VISIBLE : GONE);
    }
}
