// Stand-in for the Firebase SDK (Analytics ktx): no Firebase backend here, analytics do nothing.
package com.google.firebase.analytics

import com.google.firebase.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.INSTANCE
