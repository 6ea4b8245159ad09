/*
 * Room data-access operations on the userface table: bulk insert and update of UserFace lists,
 * reading all rows, and deleting all rows or those with one sdkType.
 */
package com.example.arclibrary.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface UserDao {

    @Insert
    void insert(List<UserFace> userFaces);

    @Query("SELECT * FROM userface")
    List<UserFace> getAllUsers();

    @Update
    void update(List<UserFace> mUsers);

    @Query("DELETE FROM userface ")
    void deleteAll();

    @Query("DELETE FROM userface WHERE sdkType = (:sdkType)")
    void deleteAllFace(int sdkType);

}
