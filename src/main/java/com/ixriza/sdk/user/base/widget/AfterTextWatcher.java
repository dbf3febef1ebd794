package com.ixriza.sdk.user.base.widget;

import android.text.TextWatcher;

/** A text watcher that only hears the text after it changed. */
abstract class AfterTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
