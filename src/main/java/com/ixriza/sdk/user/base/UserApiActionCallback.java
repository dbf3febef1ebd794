package com.ixriza.sdk.user.base;

/**
 * What a user request tells its caller: started, succeeded or failed, completed. A server error goes first to
 * {@link #onServerError}; returning true there means the caller handled it.
 */
public class UserApiActionCallback {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public void onComplete() {
    }

    public boolean onServerError(String rtnCode, String rtnMessage) {
        return false;
    }
}
