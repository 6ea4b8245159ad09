/*
 * Room database for UserFace rows, opened once per process from the application context in the
 * file user_face.db; getUserDao gives the queries used by the face updater. Changing UserFace
 * columns needs a higher version and a migration, or Room refuses to open the existing file.
 */
package com.example.arclibrary.dao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * 本地人脸库（Room），实现类 UserDatabase_Impl
 */
@Database(entities = {UserFace.class}, version = 1, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {

    // Volatile so that the double-checked lock in getInstance hands other threads a fully built
    // database.
    private static volatile UserDatabase instance;

    public static UserDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDatabase.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding on to an
                    // Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            UserDatabase.class, "user_face.db").build();
                }
            }
        }
        return instance;
    }

    public abstract UserDao getUserDao();

    /**
     * Room 1.1 要求的清空全部表；生成的 UserDatabase_Impl 未实现它
     */
    @Override
    public void clearAllTables() {
        // Deletes the rows directly through the open helper, bypassing the DAO; UserFace is the
        // only table.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `UserFace`");
    }
}
