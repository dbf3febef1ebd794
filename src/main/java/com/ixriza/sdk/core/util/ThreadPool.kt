/*
 * A cached thread pool for IO work, created on first use and shared through this object.
 */
package com.ixriza.sdk.core.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPool {
    private val io: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun ioScheduler(): ExecutorService = io
}
