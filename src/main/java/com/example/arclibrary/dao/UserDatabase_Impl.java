/*
 * Builds the SQLite open helper for a version-1 database holding one UserFace table, and hands out
 * a single UserDao for it. On first creation the delegate creates the table plus a master table
 * storing a schema hash. On open it records the database, starts invalidation tracking and runs
 * registered callbacks. When a migration runs, the resulting table is compared column by column
 * with the expected schema, and any mismatch throws.
 */
package com.example.arclibrary.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class UserDatabase_Impl extends UserDatabase {
  /**
   * volatile so that a DAO published by one thread in getUserDao is seen fully built by other
   * threads that read it without locking.
   */
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All INTEGER columns are NOT NULL and the three TEXT columns allow NULL; myId is the
        // AUTOINCREMENT key that receives a new value when the insert adapter binds NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserFace` (`myId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `faceUrl` TEXT, `faceInfo` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `schoolId` INTEGER NOT NULL, `sdkType` INTEGER NOT NULL, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed to RoomOpenHelper below, which compares
        // it with the stored row when an existing file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"262dfe5e29b1cc63dd0a6c83bfeff383\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UserFace`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the invalidation tracker and the callbacks that follow see
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUserFace = new HashMap<String, TableInfo.Column>(9);
        // Each Column gives name, type, NOT NULL flag and primary-key position; myId is position 1
        // and the only key column, while 0 marks a column outside the key.
        _columnsUserFace.put("myId", new TableInfo.Column("myId", "INTEGER", true, 1));
        _columnsUserFace.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsUserFace.put("faceUrl", new TableInfo.Column("faceUrl", "TEXT", false, 0));
        _columnsUserFace.put("faceInfo", new TableInfo.Column("faceInfo", "TEXT", false, 0));
        _columnsUserFace.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsUserFace.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0));
        _columnsUserFace.put("schoolId", new TableInfo.Column("schoolId", "INTEGER", true, 0));
        _columnsUserFace.put("sdkType", new TableInfo.Column("sdkType", "INTEGER", true, 0));
        _columnsUserFace.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserFace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserFace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserFace = new TableInfo("UserFace", _columnsUserFace, _foreignKeysUserFace, _indicesUserFace);
        final TableInfo _existingUserFace = TableInfo.read(_db, "UserFace");
        // Any difference from the live table in columns, types, nullability or keys throws
        // IllegalStateException, with both schemas in the message.
        if (! _infoUserFace.equals(_existingUserFace)) {
          throw new IllegalStateException("Migration didn't properly handle UserFace(com.example.arclibrary.dao.UserFace).\n"
                  + " Expected:\n" + _infoUserFace + "\n"
                  + " Found:\n" + _existingUserFace);
        }
      }
    }, "262dfe5e29b1cc63dd0a6c83bfeff383");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the UserFace table is observed for changes.
    return new InvalidationTracker(this, "UserFace");
  }

  @Override
  public UserDao getUserDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // inside the lock keeps two threads from each creating a UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
