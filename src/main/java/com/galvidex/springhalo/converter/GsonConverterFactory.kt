package com.galvidex.springhalo.converter

import com.google.gson.Gson
import retrofit2.Converter

/**
 * The app's Gson converter: request and response bodies as JSON through the shared Gson instance.
 */
object GsonConverterFactory {
    @JvmStatic
    fun create(gson: Gson): Converter.Factory = retrofit2.converter.gson.GsonConverterFactory.create(gson)
}
