// Stand-in for Firebase Auth's result (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthResult {
}
