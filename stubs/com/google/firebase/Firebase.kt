// Stand-in for the Firebase SDK (one plain stand-in set for the whole family): no Firebase backend here.
// The Kotlin entry point that the ktx extensions hang off.
package com.google.firebase

object Firebase
