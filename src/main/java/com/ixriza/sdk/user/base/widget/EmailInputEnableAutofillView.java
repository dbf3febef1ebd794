/*
 * An email box whose field opts into system autofill with the email-address hint; everything else
 * is as in EmailInputView.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The email box that the system's autofill may fill. */
public class EmailInputEnableAutofillView extends EmailInputView {
    public EmailInputEnableAutofillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
