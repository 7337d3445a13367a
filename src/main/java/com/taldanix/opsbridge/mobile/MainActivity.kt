/*
 * Hosts the React Native UI. Before the activity's own creation it starts the application's shared
 * React host and logs elapsed uptime. It then hands rendering of the JavaScript component "main"
 * to an Expo-wrapped default delegate. On Android 11 and older, back presses send the task to the
 * background instead of finishing the activity.
 */
package com.taldanix.opsbridge.mobile

import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so it is in place when the window is built.
    setTheme(R.style.AppTheme)

    val startedAt = SystemClock.uptimeMillis()
    (application as MainApplication).reactHost.start()
    Log.i(
      "OpsBridgeStartup",
      "Activity React preload scheduled: ${SystemClock.uptimeMillis() - startedAt}ms",
    )

    // Passing null instead of savedInstanceState means no saved view state is restored into the
    // recreated activity.
    super.onCreate(null)
    Log.i("OpsBridgeStartup", "Activity created: ${SystemClock.uptimeMillis() - startedAt}ms")
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {})

  /**
   * On Android 11 and older, sends the task to the background instead of finishing the
   * activity, falling back to the default handling if that is not possible.
   */
  override fun invokeDefaultOnBackPressed() {
    // R is API 30, so only Android 11 and older take this branch.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack(false) moves the task only when this activity is the task root, and returns
      // false otherwise, which falls through to the default finish.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }

    super.invokeDefaultOnBackPressed()
  }
}
