/*
 * Describes a game role; it is sent to the server as form fields.
 */
package com.valmelor.sdk

data class RoleInfo(
    val serverId: String,
    val serverName: String,
    val roleId: String,
    val roleName: String,
    val roleLevel: Int
)
