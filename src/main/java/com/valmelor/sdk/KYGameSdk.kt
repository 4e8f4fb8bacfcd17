/*
 * Exposes the logged-in player by reading the shared user holder; null means logged out.
 */
package com.valmelor.sdk

import com.valmelor.sdk.internal.UserInfoHolder

const val sdkVersionName = "1.0.0"

object KYGameSdk {

    internal val userInfoHolder = UserInfoHolder()

    fun isLogged(): Boolean = userInfoHolder.get() != null

    fun getLoggedUser(): UserInfo? = userInfoHolder.get()
}
