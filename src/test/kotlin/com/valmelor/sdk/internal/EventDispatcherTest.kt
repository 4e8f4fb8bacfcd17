/*
 * Checks that EventDispatcher hands every event to every registered receiver, in dispatch order
 * and with its data.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.EventsReceiver
import com.valmelor.sdk.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {

    @Test
    fun everyReceiverGetsEachEventWithItsData() {
        // Two receivers, each writing to its own list, so both must see the same full sequence.
        val got = List(2) { mutableListOf<Any>() }
        for (events in got) EventDispatcher.addReceiver(object : EventsReceiver {
            override fun onLoginSuccess(userInfo: UserInfo) { events += userInfo }
            override fun onLoginFailure() { events += "loginFailure" }
            override fun onLogout() { events += "logout" }
            override fun onPaySuccess() { events += "paySuccess" }
            override fun onPayFailure(error: String) { events += error }
            override fun onRealnameAuthSuccess(age: Int) { events += age }
            override fun onExitGame() { events += "exit" }
        })
        // Each event is dispatched once, in the order of the expected list below.
        EventDispatcher.dispatchLoginSuccess(UserInfo("u1"))
        EventDispatcher.dispatchLoginFailure()
        EventDispatcher.dispatchLogout()
        EventDispatcher.dispatchPaySuccess()
        EventDispatcher.dispatchPayFailure("declined")
        EventDispatcher.dispatchRealnameAuthSuccess(18)
        EventDispatcher.dispatchExitGame()
        // One entry per event: its argument where it has one, else a fixed tag, so one comparison
        // checks both order and data.
        val expected = listOf(UserInfo("u1"), "loginFailure", "logout", "paySuccess", "declined", 18, "exit")
        for (events in got) assertEquals(expected, events)
    }
}
