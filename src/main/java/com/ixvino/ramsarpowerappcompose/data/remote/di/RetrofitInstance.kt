package com.ixvino.ramsarpowerappcompose.data.remote.di

import com.ixvino.ramsarpowerappcompose.data.remote.ApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    // The server's address is a setting: the system property "ramsar.api.url", read once on first use.
    private val baseUrl: String = System.getProperty("ramsar.api.url", "https://api.example.invalid/")

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
