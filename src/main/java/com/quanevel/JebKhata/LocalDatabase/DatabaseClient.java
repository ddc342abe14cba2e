/*
 * Lazily builds one Room database and hands it out; getInstance creates the holder on its first
 * call and returns the same one afterwards.
 */
package com.quanevel.JebKhata.LocalDatabase;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one Room database of the app, "JebKhataDB".
 */
public class DatabaseClient {

    private static DatabaseClient instance;

    private final AppDatabase appDatabase;

    /**
     * Uses the application context so the database does not keep the calling activity alive.
     */
    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "JebKhataDB").build();
    }

    /**
     * synchronized stops two threads from each building a database on the first call.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseClient(context);
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
