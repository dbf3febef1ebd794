package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain button of the user-center pages, its icon set by the layout. */
public class UCNormalIconButton extends Button {
    public UCNormalIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
