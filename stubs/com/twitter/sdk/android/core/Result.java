// Stand-in for Twitter Kit (sign-in service, not rebuilt): a request's data.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
