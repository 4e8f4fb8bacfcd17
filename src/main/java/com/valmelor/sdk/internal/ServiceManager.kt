/*
 * Stops SDK background services by class name: VirtualApk's LocalService, plus the base plugin's
 * heartbeat and trial services. Each stop is wrapped, so a failure is logged or printed instead of
 * thrown.
 */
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
        val heartbeatIntent = Intent()
        heartbeatIntent.setClassName(ctx, "com.valmelor.sdk.plugin.base.service.HeartbeatService")
        try {
            // Each stopService call has its own try, so a failure here does not keep the trial
            // service from being stopped.
            ctx.stopService(heartbeatIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val trialIntent = Intent()
        trialIntent.setClassName(ctx, "com.valmelor.sdk.plugin.base.service.TrialService")
        try {
            ctx.stopService(trialIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
