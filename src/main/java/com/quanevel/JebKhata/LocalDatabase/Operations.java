/*
 * Room DAO for Users rows, where insert and update replace a conflicting row instead of failing,
 * and delete removes the row whose primary key matches.
 */
package com.quanevel.JebKhata.LocalDatabase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

@Dao
public interface Operations {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Users users);

    @Delete
    public void delete(Users users);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(Users users);

}
