/*
 * Checks the order of stops: the local service first, then the base plugin's heartbeat and trial
 * services.
 */
package com.valmelor.sdk.internal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {

    @Test
    fun stopsThePluginsServices() {
        val app = RuntimeEnvironment.getApplication()
        ServiceManager.stopLocalService(app)
        ServiceManager.stopServices(app)
        // nextStoppedService gives null once the record is empty, so a missing stop shows up as
        // null in the list.
        val stopped = List(3) { shadowOf(app).nextStoppedService?.component?.className }
        assertEquals(listOf("com.didi.virtualapk.delegate.LocalService",
            "com.valmelor.sdk.plugin.base.service.HeartbeatService",
            "com.valmelor.sdk.plugin.base.service.TrialService"), stopped)
    }
}
