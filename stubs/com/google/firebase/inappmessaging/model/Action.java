// Stand-in for the Firebase SDK (In-App Messaging): no Firebase backend here.
package com.google.firebase.inappmessaging.model;

public class Action {
}
