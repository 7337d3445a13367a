/*
 * Logs per-stage timings for two startup API requests made through React Native's networking.
 * install replaces the OkHttp client factory so that clients it builds carry an event listener
 * factory. HTTPS GET requests to the me and dashboard paths on mobile.example each get a fresh
 * Trace; all other calls get the no-op listener. Each Trace logs every OkHttp call event under
 * OpsBridgeNetwork with a sequence id, the route's last path segment and milliseconds since
 * creation. It also remembers the last stage, so a failure reports where it stopped.
 */
package com.taldanix.opsbridge.mobile

import android.os.SystemClock
import android.util.Log
import com.facebook.react.modules.network.OkHttpClientProvider
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

object StartupNetworkTrace {
  /**
   * An atomic counter keeps ids unique when calls start on several threads. The first traced call
   * gets id 1.
   */
  private val sequence = AtomicInteger()

  fun install() {
    OkHttpClientProvider.setOkHttpClientFactory {
      OkHttpClientProvider.createClientBuilder()
        .eventListenerFactory { call ->
          val url = call.request().url
          if (
            url.scheme == "https" &&
              url.host == "mobile.example" &&
              call.request().method == "GET" &&
              url.encodedPath in listOf("/api/v1/mobile/me", "/api/v1/mobile/dashboard")
          ) {
            // For example, /api/v1/mobile/dashboard becomes route "dashboard".
            Trace(sequence.incrementAndGet(), url.encodedPath.substringAfterLast('/'))
          } else {
            EventListener.NONE
          }
        }
        .build()
    }
  }

  private class Trace(
    private val id: Int,
    private val route: String,
  ) : EventListener() {
    /**
     * The start time is taken when the listener factory creates the Trace for a call, just before
     * callStart fires.
     */
    private val started = SystemClock.elapsedRealtime()
    /**
     * Only connectStart sets this flag, so a connection acquired with no new connect beforehand is
     * logged as reused=true.
     */
    private var connected = false
    /**
     * Every event overwrites this field, so callFailed can report the last stage reached.
     */
    private var stage = "created"

    private fun event(name: String, detail: String = "") {
      stage = name
      Log.i(
        "OpsBridgeNetwork",
        "$id $route $name elapsed=${SystemClock.elapsedRealtime() - started}ms $detail",
      )
    }

    override fun callStart(call: Call) = event("callStart")
    override fun dnsStart(call: Call, domainName: String) = event("dnsStart")
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) =
      event("dnsEnd", "count=${inetAddressList.size}")
    override fun connectStart(call: Call, address: InetSocketAddress, proxy: Proxy) {
      connected = true
      event("connectStart")
    }
    override fun secureConnectStart(call: Call) = event("tlsStart")
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = event("tlsEnd")
    override fun connectEnd(
      call: Call,
      address: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
    ) = event("connectEnd")
    /**
     * Only the exception's class name is logged, not its message.
     */
    override fun connectFailed(
      call: Call,
      address: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
      ioe: IOException,
    ) = event("connectFailed", ioe.javaClass.simpleName)
    override fun connectionAcquired(call: Call, connection: Connection) =
      event("connectionAcquired", "reused=${!connected}")
    override fun requestHeadersEnd(call: Call, request: Request) = event("requestSent")
    override fun responseHeadersStart(call: Call) = event("responseStart")
    override fun responseHeadersEnd(call: Call, response: Response) {
      // A header such as "app;dur=12.5, db;dur=3" logs as "app;dur=12.5,db;dur=3". A missing
      // header logs an empty value.
      val server =
        Regex("(?:app|db|boot);dur=[0-9]+(?:\\.[0-9]+)?")
          .findAll(response.header("Server-Timing").orEmpty())
          .joinToString(",") { it.value }
      event("responseHeaders", "status=${response.code} server=$server")
    }
    override fun responseBodyEnd(call: Call, byteCount: Long) = event("bodyEnd")
    override fun callEnd(call: Call) = event("callEnd")
    override fun callFailed(call: Call, ioe: IOException) {
      // The detail reads the stage before event() overwrites it with callFailed.
      event("callFailed", "type=${ioe.javaClass.simpleName} cancelled=${call.isCanceled()} last=$stage")
    }
  }
}
