/*
 * Reacts to the Twitter sign-in begun for account binding. Cancel and error end at the wrapper; a
 * token goes to TwitterServerApi.bind, whose reply TwitterBindSubscriber handles through this
 * object's activity and wrapper.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;

import com.ixriza.sdk.user.base.UserApiCallbackWrapper;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.twitter.sdk.android.core.TwitterAuthToken;

class TwitterBindCallback extends OnAuthCallBack {
    final Activity activity;
    final String accountId;
    final UserApiCallbackWrapper wrapper;

    TwitterBindCallback(Activity activity, String accountId, UserApiCallbackWrapper wrapper) {
        this.activity = activity;
        this.accountId = accountId;
        this.wrapper = wrapper;
    }

    @Override
    public void onLoginCancel() {
        wrapper.onPlatformUserCancel(5);
    }

    @Override
    public void onLoginError(Throwable throwable) {
        // The throwable is not passed on: every sign-in error reports UNKNOW_ERROR with the
        // localized connection-failed text.
        wrapper.onUserBoundFail(5, "UNKNOW_ERROR", ResourceUtilKt.getStringById(activity, R.string.sdk_twitter_connection_failed_message));
    }

    @Override
    public void onLoginSuccess(TwitterAuthToken authToken) {
        TwitterServerApi.bind(activity,accountId,authToken,new TwitterBindSubscriber(this, false));
    }
}
