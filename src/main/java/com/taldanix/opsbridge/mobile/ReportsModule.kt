/*
 * Exposes the native module OpsBridgeReports to JavaScript. Its methods write base64-encoded CSV,
 * PDF or XLSX reports into Download/OpsBridge through MediaStore, then resolve the promise with
 * the content URI or reject it. All four public methods funnel into saveReport. They differ only
 * in extension, MIME type and whether the payslip filename pattern applies.
 */
package com.taldanix.opsbridge.mobile

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReportsModule(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  override fun getName(): String = "OpsBridgeReports"

  @ReactMethod
  fun saveCsv(filename: String, base64: String, promise: Promise) {
    saveReport(filename, base64, promise, "csv", "text/csv", false)
  }

  @ReactMethod
  fun savePdf(filename: String, base64: String, promise: Promise) {
    saveReport(filename, base64, promise, "pdf", "application/pdf", false)
  }

  @ReactMethod
  fun savePayslipPdf(filename: String, base64: String, promise: Promise) {
    saveReport(filename, base64, promise, "pdf", "application/pdf", true)
  }

  @ReactMethod
  fun saveXlsx(filename: String, base64: String, promise: Promise) {
    saveReport(
      filename,
      base64,
      promise,
      "xlsx",
      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
      false,
    )
  }

  /**
   * Validates the name and size first, then inserts a pending MediaStore row, writes the bytes and
   * clears the pending flag. Any exception, including a failed require or invalid base64, ends in
   * SAVE_FAILED, and any row already created is deleted.
   */
  private fun saveReport(
    filename: String,
    base64: String,
    promise: Promise,
    extension: String,
    mime: String,
    payslip: Boolean,
  ) {
    // MediaStore.Downloads and RELATIVE_PATH need API 29, so older devices are rejected before
    // anything is written.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      promise.reject(
        "UNSUPPORTED",
        "Saving report to Downloads requires Android 10 or newer. Use Share on this device.",
      )
      return
    }
    // The URI is declared outside the try so the catch block can delete a row that was inserted
    // before a later step failed.
    var uri: Uri? = null
    try {
      val pattern =
        if (payslip) {
          // Accepts names like OpsBridge-payslip-YYYY-MM-N.pdf, where the month is 01 to 12 and
          // the trailing number has no leading zero.
          Regex("OpsBridge-payslip-[0-9]{4}-(0[1-9]|1[0-2])-[1-9][0-9]*\\.pdf")
        } else {
          // The extension is spliced in unescaped, but csv, pdf and xlsx hold no regex
          // metacharacters. matches needs a whole-string match, so no path separators can get
          // through.
          Regex("OpsBridge-(handovers|equipment-returns)-[0-9]{8}-[0-9]{6}-[a-f0-9]{6}\\.$extension")
        }
      require(pattern.matches(filename)) { "Invalid report filename" }
      // Every 4 base64 characters decode to 3 bytes, so 6,666,670 characters yield at most about
      // 5,000,002 bytes. This rejects oversized input before decoding, and the exact byte check
      // follows.
      require(base64.length <= 6_666_670) { "Report too large" }
      val bytes = Base64.decode(base64, Base64.DEFAULT)
      require(bytes.size <= 5_000_000) { "Report too large" }
      val values =
        ContentValues().apply {
          put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
          put(MediaStore.MediaColumns.MIME_TYPE, mime)
          put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/OpsBridge")
          // While IS_PENDING is 1, other apps do not see the entry, so they never read a
          // half-written report.
          put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
      val resolver = reactApplicationContext.contentResolver
      uri =
        resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
          ?: error("Unable to create download")
      // use closes the stream even if the write throws. A null stream counts as a failure.
      resolver.openOutputStream(uri)?.use { output -> output.write(bytes) }
        ?: error("Unable to write download")
      val done =
        ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
      resolver.update(uri, done, null, null)
      promise.resolve(uri.toString())
    } catch (exception: Exception) {
      // Removes the partially created download so no empty or pending entry is left behind.
      uri?.let { reactApplicationContext.contentResolver.delete(it, null, null) }
      promise.reject(
        "SAVE_FAILED",
        "Report could not be saved to Downloads.",
        exception,
      )
    }
  }
}
