/*
 * A layout that, once a back listener is set, consumes each back key event dispatched through it
 * and calls the listener on key release. Without a listener, keys pass on as usual.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/** A layout that hands the back key to its listener instead of the activity. */
public class InterceptKeyEventLinearLayout extends LinearLayout {

    public interface OnKeyBackListener {
        void onKeyBack();
    }

    private OnKeyBackListener onKeyBackListener;

    public InterceptKeyEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        onKeyBackListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onKeyBackListener != null) {
            // Both press and release are consumed, but only the release calls back, so one press
            // gives one call.
            if (event.getAction() == KeyEvent.ACTION_UP) onKeyBackListener.onKeyBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
