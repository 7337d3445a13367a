/*
 * Sets up the process-wide React Native runtime and logs startup timings under the
 * OpsBridgeStartup tag. The React host is built lazily on first access, normally from
 * MainActivity.onCreate, using the autolinked package list plus ReportsPackage. onCreate sets the
 * release level and loads the React Native libraries before Expo lifecycle listeners are notified.
 * Configuration changes are forwarded to the same dispatcher.
 */
package com.taldanix.opsbridge.mobile

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * lazy builds the host once, on first access, which comes after onCreate has already run
   * loadReactNative.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Appending ReportsPackage is what makes the OpsBridgeReports module reachable from
          // JavaScript.
          add(ReportsPackage())
        },
    )
  }

  override fun attachBaseContext(base: Context) {
    val startedAt = SystemClock.uptimeMillis()
    super.attachBaseContext(base)
    // Process age subtracts the process start time from the current elapsed realtime, so it
    // includes time spent before any app code ran.
    Log.i(
      "OpsBridgeStartup",
      "Application attached: ${SystemClock.uptimeMillis() - startedAt}ms; " +
        "process age: ${SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()}ms; " +
        "process CPU: ${Process.getElapsedCpuTime()}ms",
    )
  }

  override fun onCreate() {
    val startedAt = SystemClock.uptimeMillis()
    // Thread CPU time is measured alongside wall uptime to separate main-thread work from waiting.
    val startedCpuAt = SystemClock.currentThreadTimeMillis()
    super.onCreate()
    Log.i("OpsBridgeStartup", "Application started")
    StartupNetworkTrace.install()
    DefaultNewArchitectureEntryPoint.releaseLevel = ReleaseLevel.STABLE
    // Native libraries must be loaded before Expo modules are told the application exists.
    loadReactNative(this)
    Log.i(
      "OpsBridgeStartup",
      "React Native libraries ready: ${SystemClock.uptimeMillis() - startedAt}ms; " +
        "main CPU: ${SystemClock.currentThreadTimeMillis() - startedCpuAt}ms",
    )
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
    Log.i("OpsBridgeStartup", "Application ready: ${SystemClock.uptimeMillis() - startedAt}ms")
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
