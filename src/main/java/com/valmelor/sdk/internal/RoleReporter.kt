/*
 * Sends the current player's role data to the server through an asynchronous Retrofit call, but
 * only while a user is logged in. The request map combines the role fields with the install id,
 * the logged-in user id and an emulator flag. Both callbacks ignore cancelled calls and turn the
 * outcome into an ApiResult. They log a success, and on an Error with code 1305 they start the
 * login plugin's emulator notice screen.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.Intent
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.internal.http.ApiClient
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.ktx.roleInfoToMap
import com.valmelor.sdk.util.isEmulator
import com.valmelor.sdk.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

object RoleReporter {

    fun reportRoleInfo(context: Context, roleInfo: RoleInfo) {
        // When no user is logged in, nothing is sent and no callback runs.
        if (!KYGameSdk.isLogged()) return
        val params = mutableMapOf<String, String>()
        params.putAll(roleInfoToMap(roleInfo))
        params["isid"] = InstallIdProvider.getInstallId().toString()
        // Falls back to an empty string when no user object is returned, so issue_uid is always
        // present in the map.
        val userId = KYGameSdk.getLoggedUser()?.userId ?: ""
        params["issue_uid"] = userId
        // The flag is sent as the text "1" or "0" because every value in the map is a String.
        params["emulator"] = if (isEmulator(context)) "1" else "0"
        val call: Call<ApiResponse<Void>> = ApiClient.apiService().reportRoleInfo(params)
        call.enqueue(object : Callback<ApiResponse<Void>> {
            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                tr.printStackTrace()
                if (!call.isCanceled) {
                    // A SocketTimeoutException picks the timeout message, and any other throwable
                    // gets the generic connection-failure message.
                    val errMsg = when (tr) {
                        is SocketTimeoutException ->
                            "网络连接超时，请稍后重试"

                        else ->
                            "网络连接失败，请稍后重试"
                    }
                    when (val result: ApiResult<Void?> = ApiResult.Error(errMsg)) {
                        is ApiResult.Success ->
                            Logger.debug("KYGameSdk", "Report RoleInfo success.")

                        is ApiResult.Error -> {
                            val code = result.code
                            // 1305: running on an emulator is not supported
                            if (code == 1305) {
                                val intent = Intent()
                                // NEW_TASK is required to start an activity from a Context that is
                                // not an Activity, which this context may be.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                // If the activity cannot be started, for example because the class
                                // cannot be resolved, the error is only printed and the report is
                                // not affected.
                                try {
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }

            override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                if (!call.isCanceled) {
                    val result: ApiResult<Void?>
                    // The checks run in this order: HTTP status, then a missing body, then a
                    // non-zero server code (which keeps the server's message and code), then
                    // missing data.
                    if (!resp.isSuccessful) {
                        result = ApiResult.Error("服务器不稳定，请稍后重试")
                    } else {
                        val response = resp.body()
                        if (response == null) {
                            result = ApiResult.Error("网络连接失败，请稍后重试")
                        } else if (response.code != 0) {
                            result = ApiResult.Error(response.message, response.code)
                        } else if (response.data == null) {
                            // A zero code with null data becomes Nil, which neither branch of the
                            // when below handles, so nothing is logged or shown.
                            result = ApiResult.Nil
                        } else {
                            result = ApiResult.Success(response.data)
                        }
                    }
                    when (result) {
                        is ApiResult.Success ->
                            Logger.debug("KYGameSdk", "Report RoleInfo success.")

                        is ApiResult.Error -> {
                            val code = result.code
                            // 1305: running on an emulator is not supported
                            if (code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
