/*
 * Stand-ins for React Native's bridge types: a context that holds the native modules by name, as
 * JavaScript reaches them through NativeModules, and the promise a module settles.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(
  val reactApplicationContext: ReactApplicationContext,
) : NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  internal val nativeModules = HashMap<String, NativeModule>()

  fun getNativeModule(name: String): NativeModule? = nativeModules[name]
}

annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}
