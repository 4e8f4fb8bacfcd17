/*
 * Declares the role report: a form-encoded POST to role/report with the map's fields, answered by
 * an ApiResponse with no data.
 */
package com.valmelor.sdk.internal.http

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    @FormUrlEncoded
    @POST("role/report")
    fun reportRoleInfo(@FieldMap params: Map<String, String>): Call<ApiResponse<Void>>
}
