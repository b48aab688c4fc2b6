package com.google.firebase.analytics

import android.content.Context

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no Maven registry
 * serves: one instance per process, which sends nothing anywhere.
 */
class FirebaseAnalytics private constructor(@Suppress("unused") private val context: Context) {

    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: synchronized(this) {
            instance ?: FirebaseAnalytics(context.applicationContext ?: context).also { instance = it }
        }
    }
}
