/*
 * Lazily creates one shared FirebaseAnalytics from the app context, and double-checked locking on
 * a volatile field builds it only once across threads.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

@Volatile
private var instance: FirebaseAnalytics? = null

private val lock = Any()

fun Firebase.analytics(): FirebaseAnalytics = instance ?: synchronized(lock) {
    instance ?: FirebaseAnalytics.getInstance(Firebase.app.getApplicationContext()).also { instance = it }
}
