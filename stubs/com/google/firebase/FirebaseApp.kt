package com.google.firebase

import android.content.Context

/**
 * Stand-in for Firebase (com.google.firebase:firebase-common), which no Maven registry serves.
 * Only the members that the app calls. No Firebase project is configured here, so, as with the
 * real library without its configuration, no default app exists and getInstance() throws.
 */
class FirebaseApp private constructor(private val applicationContext: Context) {

    fun getApplicationContext(): Context = applicationContext

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseApp =
            throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}
