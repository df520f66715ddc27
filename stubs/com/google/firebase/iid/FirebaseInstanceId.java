package com.google.firebase.iid;

import java.io.IOException;

/**
 * Stand-in for Google's Firebase instance-id service, which needs Google Play services and
 * Google's servers. There is no remote instance id here, so deleting it has nothing to undo.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
    }
}
