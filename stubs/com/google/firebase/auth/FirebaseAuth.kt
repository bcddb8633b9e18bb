// Stand-in for Firebase Auth, which no registry here serves; a sign-in service is not rebuilt.
// Without a default FirebaseApp, getInstance() throws, so callers fall back to their own sign-in.
// An instance reached any other way has no user and refuses every sign-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseAuth internal constructor() {
    val currentUser: Any? = null

    fun signInWithEmailAndPassword(email: String, password: String): Task = unavailable()

    fun createUserWithEmailAndPassword(email: String, password: String): Task = unavailable()

    fun signOut() {}

    private fun unavailable() = Task(IllegalStateException("Firebase sign-in is not available"))

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseAuth =
            throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}
