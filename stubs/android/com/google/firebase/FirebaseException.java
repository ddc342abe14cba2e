// Stand-in for Firebase's base exception (Firebase needs Google's servers).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
