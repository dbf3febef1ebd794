/*
 * Offers Twitter login, register, bind and logout to the rest of the SDK as a lazily created
 * singleton named "twitter". Calls that take a UserApiActionCallback run through TwitterUserFlow,
 * and calls that take an OnUserApiCallbackListener go to TwitterUserApi. Session checks, logout,
 * result forwarding and release go straight to TwitterApi. The host activity must pass its results
 * to onActivityResult for a started authorization to finish.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;

public class TwitterManager extends AbsThirdPartyUserInstance {
    private static volatile TwitterManager instance;
    private static final Object lock = new Object();

    private TwitterManager() {
    }

    public static TwitterManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TwitterManager();
                }
            }
        }
        return instance;
    }

    /**
     * TwitterApi.login calls this when it has no auth client yet; init logs any failure rather
     * than throwing it.
     */
    void initTwitter(Activity activity, String twitterAppId, String twitterSecret) {
        TwitterApi.getInstance().init(activity, twitterAppId, twitterSecret);
    }

    @Override
    public void bind(Activity activity, String userId, boolean isPrompt, String source, UserApiActionCallback actionCallback) {
        TwitterUserFlow.getInstance().bindAccount(activity, userId, source, actionCallback);
    }

    /**
     * Passes a null source, so the bind result events are reported without one.
     */
    public void bindWithTwitter(Activity activity, String userId, UserApiActionCallback actionCallback) {
        TwitterUserFlow.getInstance().bindAccount(activity, userId, null, actionCallback);
    }

    public boolean isLogin() {
        return TwitterApi.getInstance().hasActiveSession();
    }

    @Override
    public void login(Activity activity, String source, UserApiActionCallback actionCallback) {
        TwitterUserFlow.getInstance().loginAccount(activity, source, actionCallback);
    }

    public void loginWithTwitter(Activity activity, UserApiActionCallback actionCallback) {
        TwitterUserFlow.getInstance().loginAccount(activity, null, actionCallback);
    }

    public void logout() {
        TwitterApi.getInstance().logout();
    }

    /**
     * Must be called from the host activity's result handler; without it the authorization never
     * completes or reports a cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void register(Activity activity, UserApiActionCallback actionCallback) {
        registerWithTwitter(activity, actionCallback);
    }

    public void registerWithTwitter(Activity activity, UserApiActionCallback actionCallback) {
        TwitterUserFlow.getInstance().registerAccount(activity, actionCallback);
    }

    /**
     * Drops the pending auth callback, so a Twitter result arriving afterwards reaches no flow.
     */
    public void release() {
        TwitterApi.getInstance().clearCallback();
    }

    private void showToast(Activity activity, int toastId) {
        ToastUtil.showToastLong(activity == null ? IxriZaCore.getApplicationContext() : activity, toastId);
    }

    /**
     * Binds the user id currently held by AccountManager instead of taking one from the caller.
     */
    public void bindWithTwitter(Activity activity, OnUserApiCallbackListener listener) {
        String userId = AccountManager.getInstance().getUserId();
        TwitterUserApi.getInstance().bindAccount(activity, userId, listener);
    }

    public void loginWithTwitter(Activity activity, OnUserApiCallbackListener listener) {
        TwitterUserApi.getInstance().login(activity, listener);
    }

    public void registerWithTwitter(Activity activity, OnUserApiCallbackListener listener) {
        TwitterUserApi.getInstance().register(activity, listener);
    }


    @Override
    public String getName() {
        return "twitter";
    }

}
