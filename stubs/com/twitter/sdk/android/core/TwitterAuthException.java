// Stand-in for Twitter Kit (sign-in service, not rebuilt): a sign-in that the service refused.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
