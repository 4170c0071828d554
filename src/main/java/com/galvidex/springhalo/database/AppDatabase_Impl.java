/*
 * Opens and checks the SQLite database behind AppDatabase. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates, drops, opens and validates user_table, then passes it to the configured
 * helper factory. When the database opens, the delegate stores it and starts the invalidation
 * tracker, which createInvalidationTracker sets up to watch user_table. clearAllTables empties
 * that table inside a transaction, then checkpoints and vacuums the file. userDao creates a single
 * UserDao_Impl on first use and shares it between threads through double-checked locking on the
 * volatile field.
 */
package com.galvidex.springhalo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of AppDatabase (version 17, one table: user_table), in the form Room 2.2.5's
 * annotation processor writes it. The table definition must match User and the column list in
 * UserDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a thread that reads the field outside the lock in userDao sees a reference that
  // another thread fully published inside the lock.
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 17 and the first hash string must agree with the row that createAllTables writes
    // into room_master_table. RoomOpenHelper compares the stored hash with the expected one when
    // the database opens, so a schema change without a new hash is reported as an error rather
    // than passing silently.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and NOT NULL flags must match the map built in onValidateSchema,
        // or validation fails. Because every column is NOT NULL, SQLite rejects a row that carries
        // a null in any field. USER_ID is the only primary key column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`USER_ID` TEXT NOT NULL, `gender` INTEGER NOT NULL, `followingNum` INTEGER NOT NULL, `followerNum` INTEGER NOT NULL, `role` TEXT NOT NULL, `workType` TEXT NOT NULL, `stages` TEXT NOT NULL, `avatar` TEXT NOT NULL, `helpfulClikingNum` INTEGER NOT NULL, `helpfulClikedNum` INTEGER NOT NULL, `bookmarkNum` INTEGER NOT NULL, `problemNum` INTEGER NOT NULL, `nickName` TEXT NOT NULL, `isAppUser` INTEGER NOT NULL, `newUser` INTEGER NOT NULL, `signature` TEXT NOT NULL, `isFollowing` INTEGER NOT NULL, `phone` TEXT NOT NULL, `type` INTEGER NOT NULL, `documentNum` INTEGER NOT NULL, `activityNum` INTEGER NOT NULL, `relation` INTEGER NOT NULL, `shareId` TEXT NOT NULL, `isGuest` INTEGER NOT NULL, `access_token` TEXT NOT NULL, `refresh_token` TEXT NOT NULL, `appkey` TEXT NOT NULL, `appsecret` TEXT NOT NULL, `tag` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `totalPoints` INTEGER NOT NULL, `dailyPoints` INTEGER NOT NULL, `dailyTotalPoints` INTEGER NOT NULL, `bestDocumentNum` INTEGER NOT NULL, `documentDuration` INTEGER NOT NULL, `routineDocumentNum` INTEGER NOT NULL, `activityDocumentNum` INTEGER NOT NULL, `registerPoints` INTEGER NOT NULL, `inviterPoints` INTEGER NOT NULL, `signPoints` INTEGER NOT NULL, PRIMARY KEY(`USER_ID`))");
        // A table holding a single row, keyed by id 42, that stores the schema identity hash
        // RoomOpenHelper reads on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps the table at that one row even when the tables are created again
        // after a destructive migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4b1f0c9e2d7a8356e0c3b9a1f5d2e874')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only user_table is dropped; room_master_table is kept, and createAllTables later
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `user_table`");
        // mCallbacks is null when the database builder registered no callbacks; the index loop
        // notifies the callbacks in the order they were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // Stored before the tracker and callbacks run, so that anything they call already works
        // against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the sync triggers Room keeps for FTS tables before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized for the 40 columns that follow.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(40);
        // The fourth argument is the column's position in the primary key: 1 here, and 0 in every
        // other column, meaning not part of the key. true marks the column NOT NULL, and null
        // means it has no default value.
        _columnsUserTable.put("USER_ID", new TableInfo.Column("USER_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("followingNum", new TableInfo.Column("followingNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("followerNum", new TableInfo.Column("followerNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("workType", new TableInfo.Column("workType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("stages", new TableInfo.Column("stages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("helpfulClikingNum", new TableInfo.Column("helpfulClikingNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("helpfulClikedNum", new TableInfo.Column("helpfulClikedNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("bookmarkNum", new TableInfo.Column("bookmarkNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("problemNum", new TableInfo.Column("problemNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("nickName", new TableInfo.Column("nickName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("isAppUser", new TableInfo.Column("isAppUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("newUser", new TableInfo.Column("newUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("isFollowing", new TableInfo.Column("isFollowing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("documentNum", new TableInfo.Column("documentNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("activityNum", new TableInfo.Column("activityNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("relation", new TableInfo.Column("relation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("shareId", new TableInfo.Column("shareId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("isGuest", new TableInfo.Column("isGuest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("access_token", new TableInfo.Column("access_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("refresh_token", new TableInfo.Column("refresh_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("appkey", new TableInfo.Column("appkey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("appsecret", new TableInfo.Column("appsecret", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("totalPoints", new TableInfo.Column("totalPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("dailyPoints", new TableInfo.Column("dailyPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("dailyTotalPoints", new TableInfo.Column("dailyTotalPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("bestDocumentNum", new TableInfo.Column("bestDocumentNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("documentDuration", new TableInfo.Column("documentDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("routineDocumentNum", new TableInfo.Column("routineDocumentNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("activityDocumentNum", new TableInfo.Column("activityDocumentNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("registerPoints", new TableInfo.Column("registerPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("inviterPoints", new TableInfo.Column("inviterPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("signPoints", new TableInfo.Column("signPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, matching a CREATE statement with no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
        // Any column that is missing, extra, retyped or differs in nullability or key position
        // makes the two unequal.
        if (! _infoUserTable.equals(_existingUserTable)) {
          // A false result makes RoomOpenHelper fail the open. The message prints the expected and
          // found table so the mismatch can be seen.
          return new RoomOpenHelper.ValidationResult(false, "user_table(com.galvidex.springhalo.data.User).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4b1f0c9e2d7a8356e0c3b9a1f5d2e874", "9d3e6a1c0b8f2745a6e1d9c3b0f48a52");
    // The file name comes from Room's configuration; with a null name, SupportSQLiteOpenHelper
    // opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so Room itself does not choose the
    // SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables and no views are registered, so only writes to user_table notify the
    // queries observing this database.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Room's beginTransaction also syncs the invalidation tracker, so the DELETE below reaches
      // observers once the transaction commits.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_table`");
      super.setTransactionSuccessful();
    } finally {
      // In finally, so that a failing DELETE still ends the transaction, rolling it back because
      // it was never marked successful.
      super.endTransaction();
      // A FULL checkpoint moves the write-ahead log into the main file so the VACUUM can shrink
      // it; the result cursor is not needed and is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Fast path: once the DAO exists, later calls return it without taking the lock.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO while this
        // one waited.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
