// Stand-in for Twitter Kit (sign-in service, not rebuilt): signs in the Twitter user that the setting
// "twitter.user" names on this machine (no Twitter service can be reached here); with no such user, or with no consumer
// key given to Twitter.initialize, the sign-in fails as the service would refuse it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        new Handler(Looper.getMainLooper()).post(this::finish);
    }

    private void finish() {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null) return;
        TwitterConfig config = TwitterCore.getInstance().getConfig();
        TwitterAuthConfig authConfig = config == null ? null : config.getTwitterAuthConfig();
        String user = System.getProperty("twitter.user", "");
        if (authConfig == null || authConfig.getConsumerKey() == null || authConfig.getConsumerKey().isEmpty()) {
            callback.failure(new TwitterAuthException("Twitter consumer key is missing"));
        } else if (user.isEmpty()) {
            callback.failure(new TwitterAuthException("No Twitter user signed in"));
        } else {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken("tw-" + user, Integer.toHexString(user.hashCode())), user);
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
