/*
 * Identifies a logged-in player by user id and compares by value.
 */
package com.valmelor.sdk

data class UserInfo(val userId: String)
