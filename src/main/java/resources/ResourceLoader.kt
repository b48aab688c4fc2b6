/*
 * Opens a classpath resource as a stream, routing the URL connection through Firebase Performance
 * instrumentation.
 */
package resources

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.InputStream
import java.net.URLConnection

class ResourceLoader {
    fun openResource(path: String): InputStream? {
        // With no class loader, the system loader's stream is returned without instrumentation.
        val loader = ResourceLoader::class.java.classLoader ?: return ClassLoader.getSystemResourceAsStream(path)
        val url = loader.getResource(path) ?: return null
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        // Disabling caches makes each open read the resource afresh.
        connection.setUseCaches(false)
        return connection.getInputStream()
    }
}
