// Stand-in for the Firebase SDK (Cloud Messaging): no Firebase backend here. Topic subscriptions complete
// at once; messages reach the app's FirebaseMessagingService only through intents delivered to it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

}
