/*
 * A password box whose field opts into system autofill with the password hint; everything else is
 * as in EmailPasswordView.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The password box that the system's autofill may fill. */
public class EmailPasswordEnableAutofillView extends EmailPasswordView {
    public EmailPasswordEnableAutofillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
