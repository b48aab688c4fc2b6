package app.firebase

import app.firebase.FirebaseApp

/**
 * Accessor for the default FirebaseApp instance.
 */
val Firebase.defaultProject: FirebaseApp
    get() = FirebaseApp.getInstance()
