package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import app.firebase.a_2
import app.firebase.b_2

@Volatile
private var instance: FirebaseAnalytics? = null

private val lock = Any()

/**
 * Double-checked locking: the volatile read skips the lock once an instance exists.
 */
fun a_2.analytics(): FirebaseAnalytics = instance ?: synchronized(lock) {
    instance ?: FirebaseAnalytics.getInstance(b_2.a(a_2.a).k()).also { instance = it }
}
