/*
 * Installs and loads the SDK's APK plugins through VirtualApk's PluginManager, from a private
 * directory per SDK version. A plugin missing from that directory is first copied out of the
 * bundled assets as name.apk, and is then loaded unless PluginManager already has its package
 * loaded. asyncLoadPlugins loads the fixed plugin list on an IO thread. asyncLoadAndUpgradePlugins
 * walks a server-supplied PluginVersion list and, for each plugin, may download a newer APK and
 * swap it in only when its signatures match the installed one. Both async paths first delete the
 * directory's oat folder.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.sdkVersionName
import com.valmelor.sdk.internal.http.ApiClient
import com.valmelor.sdk.util.FileIOUtils
import com.valmelor.sdk.util.FileUtils
import com.valmelor.sdk.util.Logger
import okhttp3.Request
import java.io.File
import java.io.IOException

object PluginLoader {

    private const val TAG = "PluginLoader"
    /**
     * The SDK version name is part of the directory name, so each SDK version keeps its own plugin
     * copies and does not pick up APKs left by another version.
     */
    private val PLUGIN_DIR = "plugins-$sdkVersionName"
    private const val PLUGIN_ASSETS_DIR = "xinkuaisdk/plugins"
    private val PLUGIN_NAMES = arrayOf("base", "login", "pay", "center", "stats")
    /**
     * Maps a plugin name to the package that PluginManager reports it as loaded under; a name
     * missing from this map gives a null lookup key.
     */
    private val PLUGIN_PACKAGES = mapOf(
        ("base" to "com.valmelor.sdk.plugin.base"),
        ("login" to "com.valmelor.sdk.plugin.login"),
        ("pay" to "com.valmelor.sdk.plugin.pay"),
        ("center" to "com.valmelor.sdk.plugin.center"),
        ("stats" to "com.valmelor.sdk.plugin.stats"),
    )
    private const val APK_SUFFIX = ".apk"

    fun cleanupOatFiles(context: Context) {
        deleteOatFiles(context)
    }

    private fun deleteOatFiles(context: Context) {
        // Runs only on API level 30 (Android 11) and above; on older devices the oat folder is
        // left in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        Log.d(TAG, "deleteOatFiles")
        FileUtils.deleteDir(File(getPluginDir(context), "oat"))
    }

    private fun loadPlugin(context: Context, pluginName: String) {
        val pluginPackage = PLUGIN_PACKAGES[pluginName]
        val existPlugin = PluginManager.getInstance(context).getLoadedPlugin(pluginPackage)
        if (existPlugin == null) {
            val pluginFile = getPluginFile(context, pluginName)
            if (!pluginFile.exists()) {
                Logger.debug(
                    TAG,
                    "plugin :$pluginName not exist, copy form assets."
                )
                // The asset has no .apk suffix but is written as name.apk; if the asset is
                // missing, assets.open throws and the exception leaves this method.
                FileIOUtils.writeFileFromIS(pluginFile, context.assets.open("$PLUGIN_ASSETS_DIR/$pluginName"))
            }
            if (pluginFile.exists()) {
                Logger.debug(
                    TAG,
                    "load plugin : $pluginName"
                )
                PluginManager.getInstance(context).loadPlugin(pluginFile)
            } else {
                Logger.debug(
                    TAG,
                    "load plugin : $pluginName failed."
                )
            }
        } else {
            Logger.debug(
                TAG,
                "plugin : $pluginName is loaded."
            )
        }
    }

    fun getPluginNames() = PLUGIN_NAMES

    fun loadPluginByName(context: Context, pluginName: String) {
        loadPlugin(context, pluginName)
    }

    fun asyncLoadPlugins(context: Context, callback: (() -> Unit)? = null) {
        Logger.debug(TAG, "asyncLoadPluginsQuickly...")
        AsyncExecutor.runOnIoThread {
            cleanupOatFiles(context)
            try {
                // The whole loop sits in one try, so the first plugin that throws stops the rest.
                // The callback still runs in finally, inside the same background block, whether
                // loading succeeded or not.
                for (pluginName in getPluginNames()) {
                    loadPluginByName(context, pluginName)
                }
            } catch (e: Exception) {
                Logger.err(TAG, "load plugin error.", e)
            } finally {
                callback?.invoke()
            }
        }
    }

    /** 插件版本比较 */
    private fun needsUpgrade(context: Context, newPlugin: PluginVersion): Boolean {
        val installedVersion: Int = getInstalledVersion(context, newPlugin)
        // A value of 0 means there is no installed APK or it could not be read, and then no
        // upgrade happens. Otherwise the server version must be strictly higher: installed 3 with
        // new 5 gives true, and new 3 gives false.
        return if (installedVersion == 0) {
            false
        } else newPlugin.version > installedVersion
    }

    /** 检查是否更新插件并完成插件加载 */
    fun asyncLoadAndUpgradePlugins(context: Context, newPlugins: List<PluginVersion>) {
        Logger.debug(TAG, "asyncLoadAndUpgradePlugins...")
        AsyncExecutor.runOnIoThread {
            cleanupOatFiles(context)
            // Plugins are handled in list order, each in its own try, so one failure skips only
            // that plugin, apart from the break below.
            for (newPlugin in newPlugins) {
                try {
                    loadPluginWithUpgrade(context, newPlugin)
                } catch (e: Exception) {
                    Logger.err(TAG, "load plugin error.", e)
                    // base插件加载失败则忽略后续插件加载
                    if (newPlugin.name == "base") {
                        break
                    }
                }
            }
        }
    }

    private fun getPluginFile(context: Context, pluginName: String): File {
        return File(getPluginDir(context), getApkFileName(pluginName))
    }

    private fun getApkFileName(pluginName: String): String {
        return "$pluginName$APK_SUFFIX"
    }

    private fun downloadPlugin(downloadUrl: String, dest: File): Boolean {
        val request = Request.Builder().get().url(downloadUrl).build()
        try {
            // This is a blocking call, so it must run off the main thread, as it does inside the
            // IO-thread blocks; use closes the response on every path.
            ApiClient.okHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful && response.body != null) {
                    response.body!!.byteStream().use { input ->
                        FileIOUtils.writeFileFromIS(dest, input)
                    }
                    return true
                }
            }
        } catch (e: IOException) {
            Logger.err(TAG, "download plugin error.", e)
        }
        return false
    }

    /** 插件签名，升级包须与已安装插件一致 */
    private fun getSignatures(context: Context, apk: File) =
        context.packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)?.signatures

    private fun getInstalledVersion(context: Context, plugin: PluginVersion): Int {
        val apk = getPluginFile(context, plugin.name)
        if (apk.exists()) {
            val info =
                context.packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_ACTIVITIES)
            if (info != null) {
                return info.versionCode
            }
        }
        return 0
    }

    fun loadPluginWithUpgrade(context: Context, plugin: PluginVersion) {
        val name = plugin.name
        val pluginPackage = PLUGIN_PACKAGES[name]
        val existPlugin = PluginManager.getInstance(context).getLoadedPlugin(pluginPackage)
        if (existPlugin == null) {
            val pluginFile = getPluginFile(context, name)
            if (!pluginFile.exists()) {
                Logger.debug(
                    TAG,
                    "plugin :$name not exist, copy form assets."
                )
                FileIOUtils.writeFileFromIS(pluginFile, context.assets.open("$PLUGIN_ASSETS_DIR/$name"))
            }
            // The copy from assets above runs first, so when no earlier upgrade exists the
            // comparison is against the bundled APK.
            if (needsUpgrade(context, plugin)) { // 升级插件
                Logger.debug(
                    TAG,
                    "upgrade plugin: $name"
                )
                // The download goes to a separate name.downloading file, so the installed APK
                // stays intact until the new one is fully written and its signatures are compared.
                val downloadFile = File(getPluginDir(context), getDownloadingFileName(name))
                if (downloadPlugin(plugin.downloadUrl, downloadFile) &&
                    getSignatures(context, downloadFile).contentEquals(getSignatures(context, pluginFile))
                ) {
                    pluginFile.delete()
                    FileUtils.rename(downloadFile, getApkFileName(name))
                }
            }

            // If the download or the signature check fails, the existing APK is loaded unchanged;
            // this check also logs a failure if no APK is present after the swap.
            if (pluginFile.exists()) {
                Logger.debug(
                    TAG,
                    "load plugin : $name"
                )
                PluginManager.getInstance(context).loadPlugin(pluginFile)
            } else {
                Logger.debug(
                    TAG,
                    "load plugin : $name failed."
                )
            }
        } else {
            Logger.debug(
                TAG,
                "plugin : $name is loaded."
            )
        }
    }

    private fun getDownloadingFileName(pluginName: String): String {
        return "$pluginName.downloading"
    }

    private fun getPluginDir(context: Context): File {
        return context.getDir(PLUGIN_DIR, Context.MODE_PRIVATE)
    }
}
