// Stand-in for Firebase's phone credential (see PhoneAuthProvider).
package com.google.firebase.auth;

/**
 * Unlike Firebase's, this extends no AuthCredential.
 */
public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
