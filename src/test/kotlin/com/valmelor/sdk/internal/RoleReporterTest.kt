/*
 * Checks what RoleReporter sends to a local SdkServer and what it does with the answer. While
 * logged out nothing is sent. When logged in, the role's fields go out with the install id, the
 * user id and an emulator flag. An emulator answer starts the login plugin's
 * NotSupportEmulatorActivity, while a normal answer or a failed call starts nothing.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.UserInfo
import com.valmelor.sdk.internal.http.ApiClient
import com.valmelor.sdk.stubs.SdkServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RoleReporterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = SdkServer(File("target"))
    private val role = RoleInfo("s1", "Server 1", "r1", "Hero", 12)

    init {
        // Set in init so each test instance's reports go to its own server.
        ApiClient.baseUrl = server.baseUrl
    }

    @After
    fun stopServer() = server.stop()

    /** Reports the role and waits until its call has ended. */
    private fun report() {
        RoleReporter.reportRoleInfo(app, role)
        val end = System.nanoTime() + 30_000_000_000
        // Waits on OkHttp's running-call count rather than on the server, so it also ends when no
        // call is made or the call fails; 30_000_000_000 ns is the 30-second cap.
        while (ApiClient.okHttpClient().dispatcher.runningCallsCount() > 0 && System.nanoTime() < end) Thread.sleep(10)
    }

    @Test
    fun reportsRoleOfLoggedInPlayerOnly() {
        EventDispatcher.dispatchLogout()
        assertFalse(KYGameSdk.isLogged())
        report()
        assertTrue(server.reports.isEmpty())

        EventDispatcher.dispatchLoginSuccess(UserInfo("u42"))
        assertEquals(UserInfo("u42"), KYGameSdk.getLoggedUser())
        report()
        val sent = server.reports.single()
        assertEquals(mapOf("server_id" to "s1", "server_name" to "Server 1", "role_id" to "r1", "role_name" to "Hero",
            "role_level" to "12", "isid" to InstallIdProvider.getInstallId().toString(), "issue_uid" to "u42",
            "emulator" to "0"), sent)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun emulatorAnswerStartsNotSupportedActivity() {
        // A fingerprint starting with generic makes isEmulator true, so the report has emulator=1
        // and the server answers code 1305.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15")
        EventDispatcher.dispatchLoginSuccess(UserInfo("u42"))
        report()
        assertEquals("1", server.reports.single()["emulator"])
        assertEquals("com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity",
            shadowOf(app).nextStartedActivity.component!!.className)

        server.stop()
        report()
        assertNull("a network failure starts nothing", shadowOf(app).nextStartedActivity)
    }
}
