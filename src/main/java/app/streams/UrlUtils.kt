/*
 * Reads a URL's whole body into memory through Firebase Performance's instrumented stream, which
 * is closed afterward.
 */
package app.streams

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.URL

fun URL.readUrlBytes(): ByteArray =
        FirebasePerfUrlConnection.openStream(this).use { it.readBytes() }
