/*
 * Traces the startup API requests made with the client that React Native's networking module
 * takes from OkHttpClientProvider, against a local HTTPS server answering for mobile.example.
 */
package com.taldanix.opsbridge.mobile

import com.facebook.react.modules.network.OkHttpClientProvider
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartupNetworkTraceTest {
  /**
   * The subject alternative name matches the host in the request URLs, so hostname verification
   * passes.
   */
  private val certificate =
    HeldCertificate.Builder().addSubjectAlternativeName("mobile.example").build()
  private val server =
    MockWebServer().apply {
      val held = HandshakeCertificates.Builder().heldCertificate(certificate).build()
      // false makes the server answer requests directly, not act as a tunnelling proxy.
      useHttps(held.sslSocketFactory(), false)
      start()
    }
  /**
   * Trusts only the server's self-signed certificate.
   */
  private val trusted =
    HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
  /**
   * newBuilder keeps whatever event listener the client from createClient carries and replaces
   * only TLS trust and DNS.
   */
  private val client: OkHttpClient =
    OkHttpClientProvider.createClient().newBuilder()
      .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager)
      .dns(object : Dns {
        // Every host name resolves to this one loopback address, which is why the trace reports
        // dnsEnd count=1.
        override fun lookup(hostname: String) = listOf(InetAddress.getByName("127.0.0.1"))
      })
      .build()

  @After
  fun stopServer() = server.shutdown()

  private fun call(path: String, post: Boolean = false) {
    val request = Request.Builder().url("https://mobile.example:${server.port}$path")
    if (post) request.post("{}".toRequestBody())
    // Reading the whole body lets the call reach bodyEnd and callEnd and returns its connection to
    // the pool for the next call.
    client.newCall(request.build()).execute().use { it.body!!.string() }
  }

  /** The trace lines without their times, which Robolectric's paused clock leaves at 0ms. */
  private fun traced() =
    ShadowLog.getLogsForTag("OpsBridgeNetwork").map {
      it.msg.replace(Regex(" elapsed=\\S+"), "").trim()
    }

  @Test
  fun tracesMeThenDashboardOnOneConnection() {
    // Only the first two entries appear in the trace, with the space after the comma removed:
    // "app;dur=12.5,db;dur=3".
    val timing = "app;dur=12.5, db;dur=3, cache;dur=1"
    server.enqueue(MockResponse().setHeader("Server-Timing", timing))
    // This response has no Server-Timing header, so its line ends in an empty server=.
    server.enqueue(MockResponse())
    call("/api/v1/mobile/me")
    call("/api/v1/mobile/dashboard")

    val lines = traced()
    // Each call carries a leading number, and the dashboard call's number is one more than the me
    // call's.
    val first = lines[0].substringBefore(' ').toInt()
    // The dashboard call has no DNS, connect or TLS events and reports reused=true, because it
    // takes the pooled connection left by the me call.
    assertEquals(
      """
      $first me callStart
      $first me dnsStart
      $first me dnsEnd count=1
      $first me connectStart
      $first me tlsStart
      $first me tlsEnd
      $first me connectEnd
      $first me connectionAcquired reused=false
      $first me requestSent
      $first me responseStart
      $first me responseHeaders status=200 server=app;dur=12.5,db;dur=3
      $first me bodyEnd
      $first me callEnd
      ${first + 1} dashboard callStart
      ${first + 1} dashboard connectionAcquired reused=true
      ${first + 1} dashboard requestSent
      ${first + 1} dashboard responseStart
      ${first + 1} dashboard responseHeaders status=200 server=
      ${first + 1} dashboard bodyEnd
      ${first + 1} dashboard callEnd
      """.trimIndent().lines(),
      lines,
    )
  }

  @Test
  fun postsAndOtherPathsAreNotTraced() {
    server.enqueue(MockResponse())
    server.enqueue(MockResponse())
    // A POST to a traced path and a GET to an untraced path must both log nothing.
    call("/api/v1/mobile/me", post = true)
    call("/api/v1/mobile/settings")

    assertEquals(emptyList<String>(), traced())
  }

  @Test
  fun failedCallLogsTheStageItStoppedAt() {
    // With the server already shut down the connection is refused, so connectFailed is the last
    // stage reached before callFailed.
    server.shutdown()
    assertThrows(Exception::class.java) { call("/api/v1/mobile/me") }

    assertEquals(
      "callFailed type=ConnectException cancelled=false last=connectFailed",
      traced().last().substringAfter("me "),
    )
  }
}
