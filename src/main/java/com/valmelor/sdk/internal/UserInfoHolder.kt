/*
 * Keeps at most one UserInfo in a nullable field; clear() and set(null) both empty it.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.UserInfo

class UserInfoHolder: ValueHolder<UserInfo> {

    private var userInfo: UserInfo? = null

    override fun get(): UserInfo? {
        return userInfo
    }

    fun clear() {
        userInfo = null
    }

    override fun set(value: UserInfo?) {
        userInfo = value
    }

}
