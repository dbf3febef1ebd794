// Stand-in for Twitter Kit (sign-in service, not rebuilt): the kit's start.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().config = config;
    }
}
