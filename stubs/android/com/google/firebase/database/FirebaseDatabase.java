// Stand-in for the Firebase Realtime Database, which needs Google's servers. The tree is read
// from a JSON file: the system property "firebase.database" names it, stubs/firebase/database.json
// by default.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
