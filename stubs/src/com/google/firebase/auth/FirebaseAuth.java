// Stand-in for Firebase Authentication (com.google.firebase.auth): the app only fetches the
// instance; there is no sign-in behind it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
