/*
 * Receives one Twitter login outcome; only success must be handled, while error and cancel default
 * to doing nothing.
 */
package com.ixriza.sdk.user.twitter;

import com.twitter.sdk.android.core.TwitterAuthToken;

abstract class OnAuthCallBack {

    public abstract void onLoginSuccess(TwitterAuthToken authToken);

    public void onLoginError(Throwable exception){

    }

    public void onLoginCancel() {

    }
}
