/*
 * Reacts to the Twitter sign-in begun for login: cancel and error end at the wrapper, while a
 * token goes to TwitterServerApi.login, whose reply TwitterLoginSubscriber handles using this
 * object's activity and wrapper.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;

import com.ixriza.sdk.user.base.UserApiCallbackWrapper;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.twitter.sdk.android.core.TwitterAuthToken;

class TwitterLoginCallback extends OnAuthCallBack {
    final Activity activity;
    final UserApiCallbackWrapper wrapper;

    TwitterLoginCallback( Activity activity, UserApiCallbackWrapper wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public void onLoginCancel() {
        wrapper.onPlatformUserCancel(5);
    }

    @Override
    public void onLoginError(Throwable throwable) {
        // Any sign-in error gives UNKNOW_ERROR and the localized connection-failed text; the
        // throwable is dropped.
        wrapper.onUserLoginFail(5, "UNKNOW_ERROR", ResourceUtilKt.getStringById(activity, R.string.sdk_twitter_connection_failed_message));
    }

    @Override
    public void onLoginSuccess(TwitterAuthToken authToken) {
        TwitterServerApi.login(activity,authToken,new TwitterLoginSubscriber(this, false));
    }
}
