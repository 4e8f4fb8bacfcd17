/*
 * Plays a game's use of the SDK from start to end. It starts a local SdkServer over
 * target/test-apks/v2, registers a receiver that prints every event and loads the plugins. It then
 * logs a player in through the dispatcher, reports a role and waits for the server's answer, and
 * finally stops the services and the server. Nothing is asserted; the printed lines show each
 * step.
 */
package com.valmelor.sdk

import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.internal.EventDispatcher
import com.valmelor.sdk.internal.PluginLoader
import com.valmelor.sdk.internal.RoleReporter
import com.valmelor.sdk.internal.ServiceManager
import com.valmelor.sdk.internal.http.ApiClient
import com.valmelor.sdk.stubs.SdkServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

/** The SDK's start: what a game does with it, under Robolectric against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class ExampleGame {

    @Test
    fun play() {
        val app = RuntimeEnvironment.getApplication()
        val server = SdkServer(File("target/test-apks/v2"))
        // ApiClient.apiService reads this lateinit URL, so it must be set before the role report.
        ApiClient.baseUrl = server.baseUrl

        EventDispatcher.addReceiver(object : EventsReceiver {
            override fun onLoginSuccess(userInfo: UserInfo) = println("event: login success, $userInfo")
            override fun onLoginFailure() = println("event: login failure")
            override fun onLogout() = println("event: logout")
            override fun onPaySuccess() = println("event: pay success")
            override fun onPayFailure(error: String) = println("event: pay failure, $error")
            override fun onRealnameAuthSuccess(age: Int) = println("event: real-name auth, age $age")
            override fun onExitGame() = println("event: exit game")
        })

        val loaded = CountDownLatch(1)
        PluginLoader.asyncLoadPlugins(app) { loaded.countDown() }
        // Waits at most 30 seconds; after a timeout the loop below still runs and prints which
        // plugins are not loaded.
        loaded.await(30, SECONDS)
        for (name in PluginLoader.getPluginNames()) {
            val plugin = PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.sdk.plugin.$name")
            println("plugin $name: ${if (plugin != null) "loaded" else "not loaded"}")
        }

        // the login plugin (a sign-in service) is not rebuilt: the game stands in for it
        EventDispatcher.dispatchLoginSuccess(UserInfo("player-1"))
        println("logged in: ${KYGameSdk.isLogged()}, ${KYGameSdk.getLoggedUser()}")

        RoleReporter.reportRoleInfo(app, RoleInfo("s1", "Server 1", "r1", "Hero", 12))
        // Polls every 10 ms, at most 3000 times (about 30 s); once an answer is in, the remaining
        // iterations skip the sleep.
        repeat(3000) { if (server.answers.isEmpty()) Thread.sleep(10) }
        println("server received: ${server.reports.firstOrNull()}")
        println("server answered: ${server.answers.firstOrNull()}")

        ServiceManager.stopLocalService(app)
        ServiceManager.stopServices(app)
        // Drains Robolectric's record of stopped services; the sequence ends at the first null.
        generateSequence { shadowOf(app).nextStoppedService }.forEach { println("stopped: ${it.component?.className}") }
        server.stop()
    }
}
