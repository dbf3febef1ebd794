/*
 * Wraps Twitter SDK sign-in for this module as a lazily created singleton that holds one auth
 * client and one result callback. init configures the SDK and creates the client. login stores the
 * callback, shows the dialog unless told not to, drops any active session and starts authorize.
 * The host must forward activity results to onActivityResult. That method handles a cancel itself
 * and passes every other result to the client, which then calls the success or failure handler set
 * up in startAuthorize. Logging errors inside the error paths are caught, so they never replace
 * the original outcome.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.BaseApi;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.Map;

class TwitterApi extends BaseApi {
    private static final String TAG = TwitterApi.class.getSimpleName();
    /**
     * Null until init succeeds; login and startAuthorize check it and report an error instead of
     * authorizing without it.
     */
    private TwitterAuthClient client;
    /**
     * The auth handlers read this field when the result arrives, not when authorize starts. So a
     * later login call or clearCallback changes who is told, and null drops the result.
     */
    private OnAuthCallBack callback;
    private static volatile TwitterApi instance = null;


    private TwitterApi() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to threads that
     * skip the lock.
     */
    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    private void clearActiveSession() {
        final TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession == null) {
            return;
        }
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    void logout() {
        clearActiveSession();
    }

    void clearCallback() {
        this.callback = null;
    }

    /**
     * Uses the application context rather than the activity. The client is assigned last, so on
     * any exception it keeps its earlier value (null on first use) and the failure is only logged.
     */
    void init(Context context, String appid, String secret) {

        try {
            TwitterConfig.Builder builder = new TwitterConfig.Builder(context.getApplicationContext());
            builder.twitterAuthConfig(new TwitterAuthConfig(appid, secret));
            Twitter.initialize(builder.build());
            client = new TwitterAuthClient();
        } catch (Exception e) {
            try {
                Map<String, String> logData = new HashMap<>();
                logData.put("where", "TwitterApi|initTwitterApi");
                logData.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountTwitterAuth", logData);
            } catch (Throwable tr) {
                LogUtil.e(Log.getStackTraceString(tr));
            }
        }
    }

    /**
     * Capacity 2 with load factor 1 fits the single entry without resizing.
     */
    private void logConfigError(TwitterAuthException e) {
        Map<String, Object> logData = new HashMap<>(2, 1);
        logData.put("exception", Log.getStackTraceString(e));
        IxriZaLogger.logFatal(e, logData, "TwitterConfigError", e.getMessage());
    }

    void login(Activity activity, boolean ignoreVisibility, OnAuthCallBack callback) {
        this.callback = callback;
        // The callback is stored before this check, so even a null activity is reported to it,
        // with a null throwable.
        if (activity == null) {
            notifyLoginError(null);
            return;
        }
        if (client == null) {
            // the game's Twitter app, from the settings twitter.app.id / twitter.app.secret
            TwitterManager.getInstance().initTwitter(activity,
                    System.getProperty("twitter.app.id", ""), System.getProperty("twitter.app.secret", ""));
        }

        if (!ignoreVisibility) {
            showDialog(activity);
        }

        // The previous session is dropped before a new authorization starts, so hasActiveSession
        // reports false during the attempt.
        if (hasActiveSession()) {
            clearActiveSession();
        }

        startAuthorize(activity);
    }

    private void startAuthorize(Activity activity) {
        if (activity == null || client == null) {
            notifyLoginError(null);
            return;
        }
        client.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                hideDialog();
                // A result with no data or no token becomes an error, so onLoginSuccess only ever
                // receives a non-null token.
                TwitterAuthToken authToken = result.data == null? null : result.data.getAuthToken();
                if (authToken == null) {
                    notifyLoginError(new RuntimeException("authCode is empty"));
                    return;
                }
                if (callback != null) {
                    callback.onLoginSuccess(authToken);
                }
            }

            @Override
            public void failure(TwitterException exception) {

                hideDialog();

                // An auth exception also clears the session and is logged as fatal with its
                // message. Other failures are logged as info, with any logging error caught.
                if (exception instanceof TwitterAuthException) {
                    notifyLoginError(exception);
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    logConfigError((TwitterAuthException) exception);
                } else {
                    notifyLoginError(exception);
                    try {
                        Map<String, String> logData = new HashMap<>(4, 1);
                        logData.put("where", "TwitterApi|onLogin|onError");
                        logData.put("exception", Log.getStackTraceString(exception));
                        IxriZaLogger.logInfo("accountTwitterAuth", logData);
                    } catch (Throwable tr) {
                        LogUtil.e(Log.getStackTraceString(tr));
                    }
                }
            }
        });
    }

    boolean hasActiveSession() {
        final TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return twitterSession != null;
    }

    /**
     * The dialog is hidden first, so it closes even when the client is null and nothing else
     * happens.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            hideDialog();
            if (client == null) {
                return;
            }
            // Auth request cancelled: abort it and report the cancel
            if ((requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) && resultCode == Activity.RESULT_CANCELED) {
                client.cancelAuthorize();
                if (callback != null) {
                    callback.onLoginCancel();
                }
                return;
            }

            client.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            hideDialog();
            notifyLoginError(e);
            IxriZaLogger.logError(e);
        }
    }

    private void notifyLoginError(Throwable throwable) {
        if (callback != null) {
            callback.onLoginError(throwable);
        }
    }
}
