package com.quanevel.JebKhata.LocalDatabase;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database at schema version 1 with one Users table, reached through the Operations DAO; no
 * schema file is exported.
 */
@Database(entities = { Users.class }, version = 1,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {


    public abstract Operations operations();

}
