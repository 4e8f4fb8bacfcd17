package com.valmelor.sdk.internal

import android.content.Context
import android.content.Intent
import com.valmelor.sdk.util.Logger

object ServiceManager {

    private const val TAG = "ServiceManager"

    fun stopLocalService(ctx: Context) {
        try {
            val intent = Intent()
            intent.setClassName(ctx, "com.didi.virtualapk.delegate.LocalService")
            ctx.stopService(intent)
        } catch (e: Exception) {
            Logger.err(TAG, "kill LocalService error")
        }
    }

    fun stopServices(ctx: Context) {
        val aidl = Intent();
        aidl.setClassName(ctx, "com.valmelor.sdk.plugin.base.service.HeartbeatService")
        try {
            ctx.stopService(aidl)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val ttIntent = Intent();
        ttIntent.setClassName(ctx, "com.valmelor.sdk.plugin.base.service.TrialService")
        try {
            ctx.stopService(ttIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
