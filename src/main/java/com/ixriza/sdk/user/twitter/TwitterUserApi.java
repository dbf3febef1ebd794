/*
 * Public entry for Twitter register, bind and login. Each call wraps the caller's listener in a
 * UserApiCallbackWrapper, fails at once with UNKNOW_ERROR and an empty message if the activity is
 * null, and otherwise starts TwitterApi's sign-in with a flow-specific callback, which then calls
 * the server and reports through the same wrapper.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;

import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiCallbackWrapper;

public class TwitterUserApi {



    private TwitterUserApi(){}

    /**
     * volatile lets the unlocked first null check in getInstance see a fully built object; the
     * locked second check keeps concurrent first callers to one instance.
     */
    private static volatile TwitterUserApi instance;
    private static final Object lock = new Object();

    public static TwitterUserApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TwitterUserApi();
                }
            }
        }
        return instance;
    }

    public void register(Activity activity, OnUserApiCallbackListener callbackListener) {
        UserApiCallbackWrapper wrapper = new UserApiCallbackWrapper(callbackListener);
        if (activity == null) {
            wrapper.onUserRegisterFail(5, "UNKNOW_ERROR", "");
            return;
        }

        TwitterApi.getInstance().login(activity, true, new TwitterRegisterCallback(activity, wrapper));
    }

    public void bindAccount(Activity activity, String accountId, OnUserApiCallbackListener callbackListener) {
        UserApiCallbackWrapper wrapper = new UserApiCallbackWrapper(callbackListener);
        if (activity == null) {
            wrapper.onUserBoundFail(5, "UNKNOW_ERROR", "");
            return;
        }

        // accountId is not checked here; it is passed unchanged to TwitterServerApi.bind after
        // sign-in succeeds.
        TwitterApi.getInstance().login(activity, true, new TwitterBindCallback(activity, accountId, wrapper));
    }


    public void login(Activity activity, OnUserApiCallbackListener callbackListener) {
        UserApiCallbackWrapper wrapper = new UserApiCallbackWrapper(callbackListener);
        if (activity == null) {
            wrapper.onUserLoginFail(5, "UNKNOW_ERROR", "");
            return;
        }
        TwitterApi.getInstance().login(activity, true, new TwitterLoginCallback(activity, wrapper));

    }


}
