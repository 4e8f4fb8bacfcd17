/*
 * Gives one random UUID, made once and held only in memory.
 */
package com.valmelor.sdk.internal

import java.util.UUID

object InstallIdProvider {

    private val installId = UUID.randomUUID()

    fun getInstallId(): UUID = installId
}
