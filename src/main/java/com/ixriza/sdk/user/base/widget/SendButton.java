/*
 * A button that watches a set of edit fields and is enabled only while all of them hold text and
 * no request is running. start marks it running, activated and disabled; stop clears these and
 * checks the fields again, or simply enables the button when none are watched.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The button of a page: enabled only while every related box holds text; between [start] and [stop] a request
 * runs, and it can't be pressed again.
 */
public class SendButton extends Button {

    private final List<EditText> relatedEditTexts = new ArrayList<>();
    private boolean running;

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRelatedEditText(EditText editText) {
        // Null and repeated fields are ignored, so no field gets a second watcher.
        if (editText == null || relatedEditTexts.contains(editText)) return;
        relatedEditTexts.add(editText);
        editText.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshEnabled();
            }
        });
        refreshEnabled();
    }

    private void refreshEnabled() {
        boolean filled = true;
        for (EditText editText : relatedEditTexts) {
            // Text isn't trimmed here, so a field holding only spaces counts as filled.
            filled &= !TextUtils.isEmpty(editText.getText());
        }
        setEnabled(filled && !running);
    }

    public void start() {
        running = true;
        setActivated(true);
        setEnabled(false);
    }

    public void stop() {
        running = false;
        setActivated(false);
        if (relatedEditTexts.isEmpty()) setEnabled(true);
        else refreshEnabled();
    }
}
