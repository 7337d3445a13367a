/*
 * Saves reports through OpsBridgeReports as JavaScript reaches it, from the app's React host, into
 * Robolectric's MediaStore.
 */
package com.taldanix.opsbridge.mobile

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.util.Base64
import android.util.Base64.NO_WRAP
import com.facebook.react.bridge.Promise
import java.io.IOException
import java.io.OutputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ReportsModuleTest {
  /** What the JavaScript promise is given. */
  private class RecordedPromise : Promise {
    var value: Any? = null
    var code: String? = null

    override fun resolve(value: Any?) {
      this.value = value
    }

    override fun reject(code: String, message: String?) {
      this.code = code
    }

    override fun reject(code: String, message: String?, throwable: Throwable?) {
      this.code = code
    }
  }

  private val application = RuntimeEnvironment.getApplication() as MainApplication
  private val resolver = application.contentResolver
  private val module =
    application.reactHost.run {
      start()
      currentReactContext!!.getNativeModule("OpsBridgeReports") as ReportsModule
    }
  private val content = "a,b\n1,2\n".toByteArray()

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

  /**
   * Calls the module method as the JavaScript bridge would, Base64-encoding content without line
   * breaks unless other text is given. It returns the promise, which the tests read as soon as the
   * call returns.
   */
  private fun save(
    method: (String, String, Promise) -> Unit,
    filename: String,
    base64: String = Base64.encodeToString(content, NO_WRAP),
  ) = RecordedPromise().also { method(filename, base64, it) }

  /**
   * Counts every row in the Downloads collection, whatever its name or type.
   */
  private fun rows() =
    resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!
      .use { it.count }

  @Test
  fun savesEachReportIntoDownloads() {
    for ((method, filename, mime) in listOf(
      Triple(module::saveCsv, "OpsBridge-handovers-20261216-093000-a1b2c3.csv", "text/csv"),
      Triple(module::savePdf, "OpsBridge-handovers-20261216-093000-a1b2c3.pdf", "application/pdf"),
      Triple(module::savePayslipPdf, "OpsBridge-payslip-2026-11-1.pdf", "application/pdf"),
      Triple(
        module::saveXlsx,
        "OpsBridge-equipment-returns-20261216-093000-a1b2c3.xlsx",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
      ),
    )) {
      // A successful save resolves with the new row's content URI as a string.
      val uri = Uri.parse(save(method, filename).value as String)
      assertEquals("content", uri.scheme)
      assertArrayEquals(content, resolver.openInputStream(uri)!!.use { it.readBytes() })
      val columns =
        arrayOf(
          MediaColumns.DISPLAY_NAME,
          MediaColumns.MIME_TYPE,
          MediaColumns.RELATIVE_PATH,
          MediaColumns.IS_PENDING,
        )
      resolver.query(uri, columns, null, null, null)!!.use {
        it.moveToFirst()
        // Robolectric's MediaStore maps csv to text/comma-separated-values, so it appends .csv
        // again to a text/csv name.
        assertTrue(it.getString(0).startsWith(filename))
        // Columns 1 to 3 must be the report's MIME type, the Download/OpsBridge relative path, and
        // IS_PENDING "0", which shows the row was published after writing.
        assertEquals(listOf(mime, "Download/OpsBridge", "0"), (1..3).map(it::getString))
      }
    }
  }

  @Test
  fun rejectsBadNamesAndContentWithoutARow() {
    val valid = "OpsBridge-handovers-20261216-093000-a1b2c3.csv"
    // The cases are a name with a path prefix, a .pdf name given to saveCsv, months 00 and 13, a
    // zero-padded final number, text that is not Base64, and 5,000,001 decoded bytes.
    val rejected =
      listOf(
        save(module::saveCsv, "Download/$valid"),
        save(module::saveCsv, valid.replace(".csv", ".pdf")),
        save(module::savePayslipPdf, "OpsBridge-payslip-2026-00-1.pdf"),
        save(module::savePayslipPdf, "OpsBridge-payslip-2026-13-1.pdf"),
        save(module::savePayslipPdf, "OpsBridge-payslip-2026-11-01.pdf"),
        save(module::saveCsv, valid, "not base64!"),
        save(module::saveCsv, valid, Base64.encodeToString(ByteArray(5_000_001), NO_WRAP)),
      )

    assertEquals(List(rejected.size) { "SAVE_FAILED" }, rejected.map { it.code })
    assertEquals(0, rows())
  }

  @Test
  fun rejectsBeforeAndroid10WithoutWriting() {
    // 28 is below API 29, the level at which MediaStore.Downloads and RELATIVE_PATH first appear.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)

    val promise = save(module::saveCsv, "OpsBridge-handovers-20261216-093000-a1b2c3.csv")

    assertEquals("UNSUPPORTED", promise.code)
    assertEquals(0, rows())
  }

  @Test
  fun failedWriteDeletesItsRow() {
    val failing =
      object : OutputStream() {
        // Every write throws, so the save fails after its row has been inserted.
        override fun write(b: Int) = throw IOException("disk full")
      }
    // The first row of a new MediaStore gets id 1.
    val firstRow = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")
    // This makes the module's write to the row it just inserted fail. rows() == 0 then shows that
    // the row was deleted again.
    shadowOf(resolver).registerOutputStream(firstRow, failing)
    val promise = save(module::savePdf, "OpsBridge-handovers-20261216-093000-a1b2c3.pdf")

    assertEquals("SAVE_FAILED", promise.code)
    assertEquals(0, rows())
  }
}
