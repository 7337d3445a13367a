/* Stand-ins for React Native's default New Architecture setup and activity delegate. */
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel = ReleaseLevel.STABLE
  val fabricEnabled = true
}

open class DefaultReactActivityDelegate(
  activity: Activity,
  mainComponentName: String?,
  fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
