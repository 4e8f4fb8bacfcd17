/*
 * Stand-in for VirtualAPK's PluginManager (com.didi.virtualapk:core is not served by Maven Central).
 * Only the members the SDK calls: it reads each plugin APK with the PackageManager and keeps it under
 * its package name. One instance per application, as VirtualAPK keeps one per process.
 */
package com.didi.virtualapk

import android.content.Context
import android.content.pm.PackageInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class PluginManager private constructor(private val context: Context) {

    private val plugins = ConcurrentHashMap<String, PackageInfo>()

    fun getLoadedPlugin(packageName: String?): PackageInfo? = packageName?.let { plugins[it] }

    fun loadPlugin(apk: File) {
        val info = context.packageManager.getPackageArchiveInfo(apk.path, 0)
            ?: throw RuntimeException("not a plugin APK: $apk")
        plugins[info.packageName] = info
    }

    companion object {
        private var instance: PluginManager? = null

        @Synchronized
        fun getInstance(context: Context): PluginManager {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: PluginManager(app).also { instance = it }
        }
    }
}
