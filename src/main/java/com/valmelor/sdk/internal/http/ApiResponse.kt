package com.valmelor.sdk.internal.http

/** The server's answer: code 0 is success. */
data class ApiResponse<T>(val code: Int, val message: String, val data: T?)
