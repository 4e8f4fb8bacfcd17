/*
 * Thin wrappers over Android's Log at debug and error level, with an optional throwable.
 */
package com.valmelor.sdk.util

import android.util.Log

object Logger {

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun err(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
