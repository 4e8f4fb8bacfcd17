/*
 * Fans SDK events out to every registered EventsReceiver, in registration order, with one method
 * per event type. Login success and logout also update KYGameSdk.userInfoHolder before any
 * receiver is called.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.EventsReceiver
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.UserInfo

object EventDispatcher {

    /**
     * Receivers are only ever appended here and never removed, so adding the same receiver twice
     * makes it get each event twice.
     */
    private val listeners = ArrayList<EventsReceiver>()

    fun addReceiver(receiver: EventsReceiver) {
        listeners.add(receiver)
    }

    fun dispatchLoginFailure() {
        for (receiver in listeners) {
            receiver.onLoginFailure()
        }
    }

    fun dispatchLogout() {
        KYGameSdk.userInfoHolder.clear()
        for (receiver in listeners) {
            receiver.onLogout()
        }
    }

    fun dispatchPaySuccess() {
        for (receiver in listeners) {
            receiver.onPaySuccess()
        }
    }

    fun dispatchLoginSuccess(userInfo: UserInfo) {
        // The holder is set first, so a receiver that reads the logged-in user during
        // onLoginSuccess already sees this user.
        KYGameSdk.userInfoHolder.set(userInfo)
        for (receiver in listeners) {
            receiver.onLoginSuccess(userInfo)
        }
    }

    fun dispatchPayFailure(error: String) {
        for (receiver in listeners) {
            receiver.onPayFailure(error)
        }
    }

    fun dispatchRealnameAuthSuccess(age: Int) {
        for (receiver in listeners) {
            receiver.onRealnameAuthSuccess(age)
        }
    }

    fun dispatchExitGame() {
        for (receiver in listeners) {
            receiver.onExitGame()
        }
    }
}
