package app.firebase

import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase

/**
 * Accessor for the default FirebaseApp instance.
 */
val Firebase.defaultProject: FirebaseApp
    get() = FirebaseApp.getInstance()
