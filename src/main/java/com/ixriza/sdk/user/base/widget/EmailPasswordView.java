/*
 * A text box that masks its text as a password until setDefaultVisible(true) switches it to a
 * visible-password type.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** The password box; the text shows in the clear only when asked to. */
public class EmailPasswordView extends BaseInputView {
    public EmailPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultVisible(false);
    }

    public String getPassword() {
        // Unlike the base getText, this doesn't trim, so spaces in the password are kept.
        return editText.getText().toString();
    }

    public void setPassword(String password) {
        setText(password);
    }

    public void setDefaultVisible(boolean visible) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }
}
