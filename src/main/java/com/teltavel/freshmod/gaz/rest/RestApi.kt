package com.teltavel.freshmod.gaz.rest

import android.os.Handler
import android.os.Looper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's content server. Each call asks for the data of one package name.
 */
interface RestApi {
    @GET("fields")
    fun getFields(@Query("package") packageName: String): Call<GetFields>

    @GET("mods")
    fun getMods(@Query("package") packageName: String): Call<GetMods>

    @GET("apps")
    fun getApps(@Query("package") packageName: String): Call<GetApps>

    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody?>

    companion object {
        /**
         * The server's address: the system property freshmod.server, else the stand-in server
         * from stubs/ on this machine.
         */
        var baseUrl: String = System.getProperty("freshmod.server", "http://127.0.0.1:8080/")

        // Callbacks are delivered on the main thread, as on a device.
        fun create(): RestApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(RestApi::class.java)
    }
}
