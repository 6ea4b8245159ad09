/*
 * Implements UserDao against a RoomDatabase. The constructor builds one statement object per write
 * operation: an insertion adapter, an update adapter and two reusable delete statements. Every
 * write runs in its own transaction that commits only if no exception is thrown, so a failure on
 * any element rolls back the whole list. Reads build a fresh query, map each cursor row into a
 * UserFace, and close the cursor and release the query afterwards.
 */
package com.example.arclibrary.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserDao_Impl implements UserDao {
  /**
   * Database that every statement and transaction in this class runs against; it is also handed to
   * the adapters built below.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserFace;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserFace;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFace;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserFace = new EntityInsertionAdapter<UserFace>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a myId of 0 into NULL so SQLite's AUTOINCREMENT assigns a new key: a
        // UserFace with myId 0 gets the next free id, while myId 7 is inserted as 7. OR ABORT
        // makes a conflicting row throw, which ends the surrounding transaction without
        // committing.
        return "INSERT OR ABORT INTO `UserFace`(`myId`,`id`,`faceUrl`,`faceInfo`,`userId`,`userType`,`schoolId`,`sdkType`,`name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFace value) {
        stmt.bindLong(1, value.getMyId());
        stmt.bindLong(2, value.getId());
        // Text columns are nullable, so a null getter value is bound as SQL NULL rather than
        // passed to bindString.
        if (value.getFaceUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFaceUrl());
        }
        if (value.getFaceInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFaceInfo());
        }
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getUserType());
        stmt.bindLong(7, value.getSchoolId());
        stmt.bindLong(8, value.getSdkType());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
      }
    };
    this.__updateAdapterOfUserFace = new EntityDeletionOrUpdateAdapter<UserFace>(__db) {
      @Override
      public String createQuery() {
        // Every column, including the key itself, is rewritten, and the row to change is chosen by
        // the entity's myId, bound again as the tenth argument. An entity whose myId matches no
        // row changes nothing and raises no error.
        return "UPDATE OR ABORT `UserFace` SET `myId` = ?,`id` = ?,`faceUrl` = ?,`faceInfo` = ?,`userId` = ?,`userType` = ?,`schoolId` = ?,`sdkType` = ?,`name` = ? WHERE `myId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFace value) {
        stmt.bindLong(1, value.getMyId());
        stmt.bindLong(2, value.getId());
        if (value.getFaceUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFaceUrl());
        }
        if (value.getFaceInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFaceInfo());
        }
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getUserType());
        stmt.bindLong(7, value.getSchoolId());
        stmt.bindLong(8, value.getSdkType());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        stmt.bindLong(10, value.getMyId());
      }
    };
    // Shared statements compile their SQL once and are handed out through acquire/release, so each
    // delete method must release what it acquired.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userface ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllFace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userface WHERE sdkType = (?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<UserFace> userFaces) {
    // If any element fails, setTransactionSuccessful is skipped and endTransaction rolls back the
    // rows already inserted from this list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserFace.insert(userFaces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<UserFace> mUsers) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per list element; its count of changed rows is not
      // returned to the caller.
      __updateAdapterOfUserFace.handleMultiple(mUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in the finally block only
    // after the transaction ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllFace(int sdkType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFace.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The single placeholder in the WHERE clause is index 1; rows with any other sdkType are
      // left untouched.
      _stmt.bindLong(_argIndex, sdkType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFace.release(_stmt);
    }
  }

  @Override
  public List<UserFace> getAllUsers() {
    final String _sql = "SELECT * FROM userface";
    // The query takes 0 bind arguments; it is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column, so a schema mismatch surfaces here rather than as wrong data.
      final int _cursorIndexOfMyId = _cursor.getColumnIndexOrThrow("myId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFaceUrl = _cursor.getColumnIndexOrThrow("faceUrl");
      final int _cursorIndexOfFaceInfo = _cursor.getColumnIndexOrThrow("faceInfo");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("schoolId");
      final int _cursorIndexOfSdkType = _cursor.getColumnIndexOrThrow("sdkType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      // Sized by the row count; an empty table yields an empty list, not null.
      final List<UserFace> _result = new ArrayList<UserFace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserFace _item;
        _item = new UserFace();
        final int _tmpMyId;
        _tmpMyId = _cursor.getInt(_cursorIndexOfMyId);
        _item.setMyId(_tmpMyId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFaceUrl;
        // getString returns null for a NULL column, matching the nulls the insert and update
        // adapters bind.
        _tmpFaceUrl = _cursor.getString(_cursorIndexOfFaceUrl);
        _item.setFaceUrl(_tmpFaceUrl);
        final String _tmpFaceInfo;
        _tmpFaceInfo = _cursor.getString(_cursorIndexOfFaceInfo);
        _item.setFaceInfo(_tmpFaceInfo);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpUserType;
        _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
        _item.setUserType(_tmpUserType);
        final int _tmpSchoolId;
        _tmpSchoolId = _cursor.getInt(_cursorIndexOfSchoolId);
        _item.setSchoolId(_tmpSchoolId);
        final int _tmpSdkType;
        _tmpSdkType = _cursor.getInt(_cursorIndexOfSdkType);
        _item.setSdkType(_tmpSdkType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
