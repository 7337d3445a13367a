/*
 * Stand-ins for React Native's core types, whose engine cannot run here. PackageList and
 * ReactNativeApplicationEntryPoint are what React Native's Gradle plugin generates at build time:
 * no package is autolinked here and no native library is loaded.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

open class ReactActivityDelegate(
  private val activity: Activity,
  private val componentName: String?,
) {
  open fun getMainComponentName(): String? = componentName

  /** Sets the empty view that React would render the component into. */
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(FrameLayout(activity))
  }
}

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactHost {
  val currentReactContext: ReactApplicationContext?

  fun start()
}

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

class PackageList(application: Application) {
  val packages: MutableList<ReactPackage>
    get() = ArrayList()
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}
