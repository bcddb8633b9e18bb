// Stand-in for Play services' Task, as returned by the Firebase Auth stand-in: already complete,
// unsuccessful when it holds an exception. A listener is called at once.
package com.google.android.gms.tasks

class Task(val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    fun addOnCompleteListener(listener: (Task) -> Unit): Task {
        listener(this)
        return this
    }
}
