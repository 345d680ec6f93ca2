// Stand-in for Firebase's instance id (push services are not rebuilt): the token is a random one,
// made once per instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, unlike Firebase, which gives null before a token is made.
     */
    public String getToken() {
        return token;
    }
}
