/*
 * Turns the server's register reply into the listener result. Success saves session and history,
 * calls TwitterManager.reportRegister, then hands the AccountInfo to onUserRegisterSuccess;
 * failure runs the base handler and reportAuthError before reporting register failure.
 */
package com.ixriza.sdk.user.twitter;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;

class TwitterRegisterSubscriber extends UserAccountSubscriber {
    final TwitterRegisterCallback callback;

    TwitterRegisterSubscriber(TwitterRegisterCallback callback, boolean enablePopupMessage) {
        super(enablePopupMessage);
        this.callback = callback;
    }

    @Override
    protected void onFailed(Throwable e) {
        super.onFailed(e);
        TwitterServerApi.reportAuthError(e);
        // A ServerError supplies the server's return code and message; any other throwable is
        // reported as NETWORK_ERROR with the no-response text.
        if (e instanceof SdkHttpResultObserver.ServerError) {
            SdkHttpResultObserver.ServerError se = (SdkHttpResultObserver.ServerError) e;
            callback.wrapper.onUserRegisterFail(5, se.getRtnCode(), se.getMessage());
        } else {
            callback.wrapper.onUserRegisterFail(5, "NETWORK_ERROR", ResourceUtilKt.getStringById(callback.activity, R.string.sdk_hint_no_response));
        }
    }

    @Override
    protected void onParseAccountSuccess(AccountInfo accountInfo) {
        TwitterManager.getInstance().saveSessionAndUserHistory(accountInfo);
        // Runs only on the success path, after the session is saved.
        TwitterManager.getInstance().reportRegister();
        callback.wrapper.onUserRegisterSuccess(5, accountInfo, true);
    }
}
