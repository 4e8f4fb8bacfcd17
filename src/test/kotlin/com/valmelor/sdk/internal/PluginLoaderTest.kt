/*
 * Tests PluginLoader through the files it leaves in the app's plugins-<sdkVersionName> folder and
 * through PluginManager's record of loaded plugins. It covers the bundled load, upgrades from a
 * local SdkServer and failures. Each async call is awaited, the bundled load by its callback and
 * the upgrade by a marker block on the IO thread.
 */
package com.valmelor.sdk.internal

import android.content.Context
import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.sdkVersionName
import com.valmelor.sdk.stubs.SdkServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class PluginLoaderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dir = app.getDir("plugins-$sdkVersionName", Context.MODE_PRIVATE)

    private fun loaded(name: String) =
        PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.sdk.plugin.$name")

    private val served = File("target/test-apks/v2")

    // Robolectric caches a parsed APK by its path, so the versionCode is told by the bytes
    private fun isServedVersion(name: String) =
        File(dir, "$name.apk").readBytes().contentEquals(File(served, "$name.apk").readBytes())

    private fun loadPlugins() {
        val done = CountDownLatch(1)
        PluginLoader.asyncLoadPlugins(app) { done.countDown() }
        assertTrue(done.await(30, SECONDS))
    }

    /**
     * AsyncExecutor runs blocks one at a time in order, so this block runs only after every block
     * queued before it has ended.
     */
    private fun awaitIoThread() {
        val done = CountDownLatch(1)
        AsyncExecutor.runOnIoThread { done.countDown() }
        assertTrue(done.await(30, SECONDS))
    }

    @Test
    fun loadsBundledPluginsFromAssets() {
        // Leaves a stale oat folder that the load is expected to remove.
        File(dir, "oat/arm64").mkdirs()
        loadPlugins()
        assertFalse(File(dir, "oat").exists())
        for (name in PluginLoader.getPluginNames()) {
            assertTrue(File(dir, "$name.apk").exists())
            assertNotNull(loaded(name))
        }
        // With base already loaded, a second load is expected not to copy its APK out again.
        File(dir, "base.apk").delete()
        loadPlugins()
        assertFalse("a loaded plugin is skipped", File(dir, "base.apk").exists())
    }

    @Test
    fun brokenPluginStillRunsCallback() {
        // A file that is not an APK: the callback must still fire, and login is expected to stay
        // unloaded.
        File(dir, "base.apk").writeText("not an apk")
        loadPlugins()
        assertNull(loaded("login"))
    }

    @Test
    fun upgradesNewerPluginsFromServer() {
        val server = SdkServer(served)
        // Base's version 2 is expected to replace its bundled APK and login's 1 not to. Pay's URL
        // gets a 404 and center's points at loopback port 1, yet both are expected to stay loaded.
        PluginLoader.asyncLoadAndUpgradePlugins(app, listOf(
            PluginVersion(2, "base", server.baseUrl + "base.apk"),
            PluginVersion(1, "login", server.baseUrl + "login.apk"),
            PluginVersion(2, "pay", server.baseUrl + "missing.apk"),
            PluginVersion(2, "center", "http://127.0.0.1:1/center.apk")
        ))
        awaitIoThread()
        server.stop()
        assertTrue(isServedVersion("base"))
        assertFalse(isServedVersion("login"))
        assertNotNull(loaded("base"))
        assertNotNull(loaded("login"))
        assertNotNull("a failed download keeps the installed plugin", loaded("pay"))
        assertNotNull(loaded("center"))
    }

    @Test
    fun failureOnBaseStopsTheRest() {
        // Base's URL is not a valid URL, so its download fails, and login is then expected to stay
        // unloaded too.
        PluginLoader.asyncLoadAndUpgradePlugins(app, listOf(
            PluginVersion(2, "base", "no url"),
            PluginVersion(1, "login", "no url")
        ))
        awaitIoThread()
        assertNull(loaded("base"))
        assertNull(loaded("login"))
    }
}
