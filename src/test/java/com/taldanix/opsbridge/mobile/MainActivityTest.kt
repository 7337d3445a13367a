/*
 * Starts the app as Android does, from the manifest, and checks the main screen and back presses.
 */
package com.taldanix.opsbridge.mobile

import android.os.Build
import expo.modules.ReactActivityDelegateWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * SDK_INT is a static field that these tests overwrite, so every test ends by putting it back to
 * 35 through restoreSdk.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Runs after every test because the field is static: a lowered value would otherwise carry into
   * the next test that runs in the same process.
   */
  @After
  fun restoreSdk() = setSdk(35)

  @Test
  fun launchStartsReactAndRendersMain() {
    val activity = Robolectric.setupActivity(MainActivity::class.java)
    val application = activity.application as MainApplication

    assertEquals(R.style.AppTheme, activity.getThemeResId())
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertEquals("main", delegate.getMainComponentName())
    assertNotNull(application.reactHost.currentReactContext)
    // Only the text before each message's first colon is compared, so details after it may vary.
    // The order shows that the application is ready before the activity schedules its React
    // preload and is created.
    assertEquals(
      listOf(
        "Application attached", "Application started", "React Native libraries ready",
        "Application ready", "Activity React preload scheduled", "Activity created",
      ),
      ShadowLog.getLogsForTag("OpsBridgeStartup").map { it.msg.substringBefore(':') },
    )
  }

  @Test
  fun backPressMovesTaskBackOnAndroid11AndFinishesLater() {
    // The SDK is set before each activity is created. At 30 the back press must leave the activity
    // running, and at 35 it must finish it.
    setSdk(30)
    val old = Robolectric.setupActivity(MainActivity::class.java)
    old.onBackPressed()
    assertFalse(old.isFinishing)

    setSdk(35)
    val current = Robolectric.setupActivity(MainActivity::class.java)
    current.onBackPressed()
    assertTrue(current.isFinishing)
  }

  /**
   * Writes the final static field through reflection, since Kotlin cannot assign it directly.
   */
  private fun setSdk(sdk: Int) =
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
}
