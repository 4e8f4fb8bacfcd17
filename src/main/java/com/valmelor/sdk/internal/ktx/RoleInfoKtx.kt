/*
 * Maps a RoleInfo to the server's form field names; the level goes as decimal text, so 12 becomes
 * "12".
 */
package com.valmelor.sdk.internal.ktx

import com.valmelor.sdk.RoleInfo

fun roleInfoToMap(roleInfo: RoleInfo): Map<String, String> = mapOf(
    "server_id" to roleInfo.serverId,
    "server_name" to roleInfo.serverName,
    "role_id" to roleInfo.roleId,
    "role_name" to roleInfo.roleName,
    "role_level" to roleInfo.roleLevel.toString()
)
