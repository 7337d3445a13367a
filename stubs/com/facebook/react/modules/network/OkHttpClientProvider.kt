/*
 * Stand-in for React Native's OkHttp client provider: its networking module builds its client
 * with createClient, from the factory that was set, else a plain one.
 */
package com.facebook.react.modules.network

import okhttp3.OkHttpClient

fun interface OkHttpClientFactory {
  fun createNewNetworkModuleClient(): OkHttpClient
}

object OkHttpClientProvider {
  private var factory: OkHttpClientFactory? = null

  fun setOkHttpClientFactory(factory: OkHttpClientFactory) {
    this.factory = factory
  }

  fun createClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()

  fun createClient(): OkHttpClient =
    factory?.createNewNetworkModuleClient() ?: createClientBuilder().build()
}
