/*
 * Runs submitted blocks one at a time, in order, on a single background thread.
 */
package com.valmelor.sdk.internal

import java.util.concurrent.Executors

object AsyncExecutor {

    private val ioExecutor = Executors.newSingleThreadExecutor()

    fun runOnIoThread(block: () -> Unit) {
        ioExecutor.execute(block)
    }
}
