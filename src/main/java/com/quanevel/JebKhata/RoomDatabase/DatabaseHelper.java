/*
 * Defines the SQLite schema for stored tasks in a single table and writes new rows to it. The
 * constants name the database, table and columns. CREATE_TABLE runs in onCreate the first time the
 * database is opened, onUpgrade rebuilds the table when DB_VERSION rises, and addTask copies one
 * TaskData into a new row.
 */
package com.quanevel.JebKhata.RoomDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "task_data";
    public static final String DB_NAME = "task_db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every saved
     * task.
     */
    static final int DB_VERSION = 1;

    public static final String ID = "_id";
    public static final String TASK_NAME = "subject";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String PRIORTY = "priorty";
    public static final String DESC = "description";
    public static final String ISCHECKED = "isChecked";

    /**
     * SQLite assigns the id through AUTOINCREMENT, so addTask never sets it; subject is the only
     * column that rejects null.
     */
    private static final String CREATE_TABLE="create table " + TABLE_NAME
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TASK_NAME + " TEXT NOT NULL, "
            + DESC+ " TEXT, "
            + YEAR + " INTEGER, "
            + MONTH + " INTEGER, "
            + DAY + " INTEGER, "
            + HOUR + " INTEGER, "
            + MINUTE + " INTEGER, "
            + PRIORTY + " INTEGER, "
            + ISCHECKED + " TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Dropping first keeps CREATE TABLE from failing on an existing table, at the cost of all
        // old rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Opens, inserts into and closes the database on each call. A null task name breaks the NOT
     * NULL rule, and insert then returns -1 instead of throwing; that result is not returned to
     * the caller.
     */
    public void addTask(TaskData taskData)
    {
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        contentValues.put(TASK_NAME,taskData.getTask_name());
        contentValues.put(DESC,taskData.getDescription());
        contentValues.put(YEAR,taskData.getYear());
        contentValues.put(MONTH,taskData.getMonth());
        contentValues.put(DAY,taskData.getDay());
        contentValues.put(HOUR,taskData.getHour());
        contentValues.put(MINUTE,taskData.getMinute());
        contentValues.put(PRIORTY,taskData.getPriorty());
        contentValues.put(ISCHECKED,taskData.isChecked());

        database.insert(TABLE_NAME,null,contentValues);
        database.close();
    }
}
