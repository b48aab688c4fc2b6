package com.google.firebase.ktx

import com.google.firebase.FirebaseApp

/**
 * Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx), which no
 * Maven registry serves: the Firebase object and its default app.
 */
object Firebase

val Firebase.app: FirebaseApp
    get() = FirebaseApp.getInstance()
