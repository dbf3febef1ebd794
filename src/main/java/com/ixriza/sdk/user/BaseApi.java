package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

/** Base of the third-party sign-in APIs: a waiting dialog while the sign-in runs. */
public class BaseApi {
    private final SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();

    protected void showDialog(Activity activity) {
        progressDialogHelper.show(activity);
    }

    protected void hideDialog() {
        progressDialogHelper.dismiss();
    }
}
