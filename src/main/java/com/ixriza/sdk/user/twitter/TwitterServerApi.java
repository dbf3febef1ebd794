/*
 * Sends the Twitter token and secret to the account server to bind, register or log in. Each
 * request is run by IxriZaHttp with the caller's subscriber. Every body carries identifytype "tw"
 * and is encoded with createRequestBodyForUC before it goes to the matching UserBaseApiService
 * method. The token must not be null; the flows only call these methods after TwitterApi hands
 * over a token it has checked.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.twitter.sdk.android.core.TwitterAuthToken;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

final class TwitterServerApi {

    /**
     * userId is sent exactly as it was passed in; nothing here checks it.
     */
    static void bind(final Activity activity, final String userId, final TwitterAuthToken authToken, final UserAccountSubscriber userAccountSubscriber) {

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {

            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The body is built when IxriZaHttp asks for the observable, so the security
                // settings read below are the ones current at that moment.
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("identifytype", "tw");
                bodyMap.put("userid", userId);
                bodyMap.put("twaccesstoken", authToken.token);
                bodyMap.put("twtokensecret", authToken.secret);
                // The security token is added only when the user has it enabled; server id and pay
                // level are always added.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    bodyMap.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                bodyMap.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                bodyMap.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBodyForUC(bodyMap));
            }
        }, userAccountSubscriber);
    }

    /**
     * Register and login send only the identity type and the Twitter credentials, with no user id
     * or security fields.
     */
    static void register(final Activity activity, final TwitterAuthToken authToken, final UserAccountSubscriber userAccountSubscriber) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {

            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("identifytype", "tw");
                bodyMap.put("twaccesstoken", authToken.token);
                bodyMap.put("twtokensecret", authToken.secret);
                return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBodyForUC(bodyMap));
            }
        }, userAccountSubscriber);
    }

    static void login(final Activity activity, final TwitterAuthToken authToken, final UserAccountSubscriber userAccountSubscriber) {

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("identifytype", "tw");
                bodyMap.put("twaccesstoken", authToken.token);
                bodyMap.put("twtokensecret", authToken.secret);
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(bodyMap));
            }
        }, userAccountSubscriber);
    }

    /**
     * Logs a server-side auth failure as info. An error while logging is caught and written to
     * LogUtil, so it never reaches the subscriber.
     */
    static void reportAuthError(Throwable throwable) {
        try {
            Map<String, String> logData = new HashMap<>();
            logData.put("where", "TwitterManager|reportTwitterServerAuthError");
            logData.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logInfo("accountTwitterServerAuth", logData);
        } catch (Throwable tr) {
            LogUtil.e(Log.getStackTraceString(tr));
        }
    }
}
