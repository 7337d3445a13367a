/*
 * Stand-ins for Expo's Android glue, whose modules need React Native's engine. The host factory
 * builds a host whose start makes the React context and registers every package's native modules
 * by name; no Expo module is linked, so the lifecycle dispatcher has no listener to tell.
 */
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class ReactActivityDelegateWrapper(
  activity: Activity,
  isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  override fun getMainComponentName() = delegate.getMainComponentName()

  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    object : ReactHost {
      override var currentReactContext: ReactApplicationContext? = null

      override fun start() {
        if (currentReactContext != null) return
        val reactContext = ReactApplicationContext(context)
        packageList
          .flatMap { it.createNativeModules(reactContext) }
          .associateByTo(reactContext.nativeModules) { it.getName() }
        currentReactContext = reactContext
      }
    }
}

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
