// Stand-in for Firebase Auth, which needs Google's servers: signing in succeeds only with the code
// that PhoneAuthProvider made for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String code = PhoneAuthProvider.codes.get(credential.verificationId);
        if (code != null && code.equals(credential.getSmsCode())) {
            return new Task<>(new AuthResult(), null);
        }
        return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
    }
}
