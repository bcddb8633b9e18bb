// Stand-in for Firebase's FirebaseApp, which no registry here serves. It behaves as in an app that
// ships no Firebase configuration: there is no default app to initialise.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = null
    }
}
