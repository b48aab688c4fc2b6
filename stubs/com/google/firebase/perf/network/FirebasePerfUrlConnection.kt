package com.google.firebase.perf.network

import java.io.InputStream
import java.net.URL

/**
 * Stand-in for Firebase Performance's URL wrapper (com.google.firebase:firebase-perf), which no
 * Maven registry serves. Nothing is measured: connections and streams are the plain ones.
 */
object FirebasePerfUrlConnection {

    @JvmStatic
    fun openStream(url: URL): InputStream = url.openStream()

    @JvmStatic
    fun instrument(connection: Any?): Any? = connection
}
