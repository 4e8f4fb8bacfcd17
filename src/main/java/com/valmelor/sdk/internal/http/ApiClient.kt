package com.valmelor.sdk.internal.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /** The SDK server's base URL, ending in '/'; set by the caller. */
    lateinit var baseUrl: String

    private val okHttpClient = OkHttpClient()

    fun okHttpClient(): OkHttpClient = okHttpClient

    fun apiService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
