// Stand-in for the Firebase SDK (In-App Messaging): no Firebase backend here, so no campaign message is
// ever shown.
package com.google.firebase.inappmessaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private volatile boolean messagesSuppressed;

    private FirebaseInAppMessaging() {}

    public static FirebaseInAppMessaging getInstance() { return INSTANCE; }

    public void setMessagesSuppressed(Boolean suppressed) { messagesSuppressed = suppressed != null && suppressed; }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) { clickListeners.add(listener); }
}
