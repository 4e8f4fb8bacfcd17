/*
 * Outcome of an API call: data on success, a message with a code on error (default -1), or Nil,
 * which carries nothing.
 */
package com.valmelor.sdk.internal.http

abstract class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error(val message: String, val code: Int = -1) : ApiResult<Nothing>()

    object Nil : ApiResult<Nothing>()
}
