/*
 * Runs the three Twitter account flows: bind, register and login. Each one first authorizes
 * through TwitterApi with the dialog shown. On success it sends the token to the account server
 * through TwitterServerApi, whose subscriber forwards start and complete to the action callback
 * and, once an account is parsed, saves the session and history. An auth error only shows a toast,
 * plus a report event for bind and login. A cancel falls to the no-op in OnAuthCallBack, so in
 * both cases the action callback hears nothing. A null activity returns at once with no callback
 * at all.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.twitter.sdk.android.core.TwitterAuthToken;

public class TwitterUserFlow {
    private static volatile TwitterUserFlow instance;
    private static final Object lock = new Object();

    private TwitterUserFlow() {
    }

    /**
     * Double-checked locking on a private lock; volatile makes the built instance visible to
     * threads that skip the lock.
     */
    public static TwitterUserFlow getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TwitterUserFlow();
                }
            }
        }
        return instance;
    }

    public void bindAccount(final Activity activity, final String userId, final String source, final UserApiActionCallback actionCallback) {

        if (activity == null) {
            return;
        }

        // Passing false makes TwitterApi show its dialog; the handlers below run only after the
        // host forwards the activity result.
        TwitterApi.getInstance().login(activity, false, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(TwitterAuthToken authToken) {
                TwitterServerApi.bind(activity, userId, authToken, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        // Each hook calls super first, so the base subscriber's own handling runs
                        // before the action callback.
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Stores the session and history, notifies the bound game, reports the
                        // success event and only then calls onSuccess, so the callback sees the
                        // saved session.
                        TwitterManager.getInstance().saveSessionAndUserHistory(accountInfo);
                        LoginManager.getInstance().handleGameBound(5);
                        UserEventReportManager.getInstance().reportPVResult("twitterbind", source, "success", null);
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        // On top of the base failure handling, this writes a server auth log and a
                        // failure event carrying the source.
                        super.onFailed(throwable);
                        TwitterServerApi.reportAuthError(throwable);
                        UserEventReportManager.getInstance().reportPVResult("twitterbind", source, throwable);
                    }
                });
            }

            @Override
            public void onLoginError(Throwable exception) {
                // Covers every auth failure, including a null activity or missing client reported
                // by TwitterApi; the action callback is not told.
                showToast(activity, R.string.sdk_twitter_connection_failed_message);
                UserEventReportManager.getInstance().reportPVResult("twitterbind", source, exception);
            }
        });

    }

    /**
     * Register takes no source and reports no result events on any path.
     */
    public void registerAccount(final Activity activity, final UserApiActionCallback actionCallback) {
        if (activity == null) {
            return;
        }

        TwitterApi.getInstance().login(activity, false, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(TwitterAuthToken authToken) {
                TwitterServerApi.register(activity, authToken, new UserAccountSubscriber() {

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Shows a confirmation toast and reports the registration before
                        // onSuccess; the game reloads after the callback returns.
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        TwitterManager.getInstance().saveSessionAndUserHistory(accountInfo);
                        TwitterManager.getInstance().reportRegister();

                        if(actionCallback != null){
                            actionCallback.onSuccess();
                        }
                        TwitterManager.getInstance().handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        super.onFailed(throwable);

                        // Unlike bind and login, a failed register writes only the auth error log,
                        // with no event.
                        TwitterServerApi.reportAuthError(throwable);
                    }
                });
            }

            // An auth failure here shows only the toast.
            @Override
            public void onLoginError(Throwable exception) {
                showToast(activity, R.string.sdk_twitter_connection_failed_message);
            }
        });
    }

    /**
     * source is used only as the label on the login result events.
     */
    public void loginAccount(final Activity activity, final String source, final UserApiActionCallback actionCallback) {
        if (activity == null) {
            return;
        }

        TwitterApi.getInstance().login(activity, false, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(TwitterAuthToken authToken) {
                TwitterServerApi.login(activity, authToken, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    // The login success event is reported last, after the callback and the game
                    // reload.
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                        TwitterManager.getInstance().saveSessionAndUserHistory(accountInfo);

                        if(actionCallback != null){
                            actionCallback.onSuccess();
                        }
                        TwitterManager.getInstance().handleReloadGame();
                        UserEventReportManager.getInstance().reportPVResult("twitterlogin", source, "success", null);
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        super.onFailed(throwable);

                        TwitterServerApi.reportAuthError(throwable);
                        UserEventReportManager.getInstance().reportPVResult("twitterlogin", source, throwable);
                    }
                });
            }

            @Override
            public void onLoginError(Throwable exception) {
                showToast(activity, R.string.sdk_twitter_connection_failed_message);
                UserEventReportManager.getInstance().reportPVResult("twitterlogin", source, exception);
            }
        });
    }

    /**
     * Falls back to the application context when no activity is given.
     */
    private void showToast(Activity activity, int toastId) {
        ToastUtil.showToastLong(activity == null ? IxriZaCore.getApplicationContext() : activity, toastId);
    }
}
