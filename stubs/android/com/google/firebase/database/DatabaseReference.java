// Stand-in for the Firebase Realtime Database's reference (see FirebaseDatabase): a path in the
// JSON tree, read afresh for each listener, answered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Unlike Firebase, characters such as '.' or '#' in a name are not refused.
     */
    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        JsonElement value = null;
        DatabaseError error = null;
        // Unlike Firebase, the file is read on the calling thread, afresh for each listener; only
        // the answer is posted.
        String file = System.getProperty("firebase.database", "stubs/firebase/database.json");
        try (Reader reader = new FileReader(file)) {
            value = new JsonParser().parse(reader);
            for (String name : path.split("/")) {
                if (!name.isEmpty() && value != null) {
                    value = value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
                }
            }
        } catch (Exception e) {
            error = new DatabaseError("Can't read " + file + ": " + e.getMessage());
        }
        final JsonElement snapshot = value;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                listener.onCancelled(failure);
            } else {
                listener.onDataChange(new DataSnapshot(snapshot));
            }
        });
    }
}
