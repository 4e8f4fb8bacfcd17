/*
 * Describes one plugin entry from server JSON; Gson maps filename to name and path to downloadUrl.
 */
package com.valmelor.sdk.internal

import com.google.gson.annotations.SerializedName

data class PluginVersion(
    @SerializedName("version")
    var version: Int = 0,
    @SerializedName("filename")
    var name: String,
    @SerializedName("path")
    var downloadUrl: String
)
