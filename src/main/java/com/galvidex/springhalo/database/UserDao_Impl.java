/*
 * Maps User objects to and from rows of the user_table SQLite table through Room, implementing the
 * UserDao operations. Writes go through four adapters and one shared DELETE statement, all built
 * once in the constructor. Each write method wraps its adapter call in a transaction that commits
 * only after setTransactionSuccessful runs. Reads acquire a pooled RoomSQLiteQuery, open a cursor,
 * look up each column index by name, then copy each row field by field into a new User. The bind
 * positions in the write adapters and the column names in the reads must stay aligned with the
 * forty columns the statements list, and every member works through the one RoomDatabase passed
 * in.
 */
package com.galvidex.springhalo.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvidex.springhalo.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method is a self-contained database call with no state of its own beyond the prepared
 * adapters. A caller gets a result or a thrown exception, and each write is either fully committed
 * or rolled back. The methods block on the calling thread, so they belong off any thread that must
 * stay responsive.
 */
public final class UserDao_Impl implements UserDao {
  /**
   * Database every adapter, shared statement and query in this class runs against. It supplies the
   * transactions and the check against suspending transactions that each method makes before
   * touching the table.
   */
  public final RoomDatabase __db;

  /**
   * Insertion adapter whose statement uses the ABORT conflict clause. A row whose key already
   * exists makes the insert fail instead of overwriting. It is used by insertItem and insertItems.
   */
  public final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Insertion adapter whose statement uses the REPLACE conflict clause. A row whose key already
   * exists is removed and the new values are written in its place. It is used by saveLoggedInUser.
   */
  public final EntityInsertionAdapter<User> __insertionAdapterOfUser_1;

  /**
   * Adapter that deletes one row matched by USER_ID. It is shared by deleteItem and deleteUser,
   * which therefore behave the same way.
   */
  public final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  /**
   * Adapter that rewrites every column of the row whose USER_ID matches the given user, failing
   * with ABORT on a constraint conflict.
   */
  public final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  /**
   * Statement with no arguments that empties the whole table. It is acquired and released around
   * each deleteAll call instead of being rebuilt each time.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds each adapter and the shared statement against the given database. The SQL text is
   * supplied lazily through createQuery, and bind fills the placeholders from a User at call time,
   * so nothing touches the database here.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // ABORT insert: forty placeholders filled in the same order as the column list below.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used by bind. Placeholder 1 is
        // USER_ID and placeholder 40 is signPoints, so adding or reordering a column means
        // changing this list and every bind index that follows.
        return "INSERT OR ABORT INTO `user_table` (`USER_ID`,`gender`,`followingNum`,`followerNum`,`role`,`workType`,`stages`,`avatar`,`helpfulClikingNum`,`helpfulClikedNum`,`bookmarkNum`,`problemNum`,`nickName`,`isAppUser`,`newUser`,`signature`,`isFollowing`,`phone`,`type`,`documentNum`,`activityNum`,`relation`,`shareId`,`isGuest`,`access_token`,`refresh_token`,`appkey`,`appsecret`,`tag`,`shareUrl`,`totalPoints`,`dailyPoints`,`dailyTotalPoints`,`bestDocumentNum`,`documentDuration`,`routineDocumentNum`,`activityDocumentNum`,`registerPoints`,`inviterPoints`,`signPoints`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one User into the statement by position, 1-based. Nullable strings go through
      // bindNull when absent, since Room's binding API takes NULL only through bindNull. Primitive
      // numbers and flags are bound directly as longs.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null id binds NULL into USER_ID; whether the table accepts that depends on its schema,
        // not on this code.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // gender and the two follow counters are ints, so they are widened to long without a null
        // check.
        stmt.bindLong(2, value.getGender());
        stmt.bindLong(3, value.getFollowingNum());
        stmt.bindLong(4, value.getFollowerNum());
        // role, workType, stages and avatar are each checked for null separately, so one missing
        // string does not affect the others.
        if (value.getRole() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRole());
        }
        if (value.getWorkType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkType());
        }
        if (value.getStages() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStages());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAvatar());
        }
        // The four counters at positions 9 to 12 are plain ints bound as longs.
        stmt.bindLong(9, value.getHelpfulClikingNum());
        stmt.bindLong(10, value.getHelpfulClikedNum());
        stmt.bindLong(11, value.getBookmarkNum());
        stmt.bindLong(12, value.getProblemNum());
        if (value.getNickName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNickName());
        }
        // Boolean flags are stored as integers 1 or 0. The readers below turn them back with "!=
        // 0", and getLoggedInUser depends on isAppUser being exactly 1 for a true value.
        final int _tmp;
        _tmp = value.isAppUser() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        // newUser is read through getNewUser rather than an is-prefixed getter, but it is encoded
        // the same way, so true becomes 1.
        _tmp_1 = value.getNewUser() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        if (value.getSignature() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignature());
        }
        final int _tmp_2;
        // isFollowing uses the same 1 or 0 encoding, at position 17.
        _tmp_2 = value.isFollowing() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        if (value.getPhone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhone());
        }
        // type, documentNum, activityNum and relation are ints at positions 19 to 22.
        stmt.bindLong(19, value.getType());
        stmt.bindLong(20, value.getDocumentNum());
        stmt.bindLong(21, value.getActivityNum());
        stmt.bindLong(22, value.getRelation());
        if (value.getShareId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getShareId());
        }
        final int _tmp_3;
        // isGuest is encoded as 1 or 0 at position 24.
        _tmp_3 = value.isGuest() ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        // The six strings at positions 25 to 30, from access_token through shareUrl, are each
        // bound as NULL when absent.
        if (value.getAccess_token() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAccess_token());
        }
        if (value.getRefresh_token() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRefresh_token());
        }
        if (value.getAppkey() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAppkey());
        }
        if (value.getAppsecret() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAppsecret());
        }
        if (value.getTag() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getTag());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getShareUrl());
        }
        // The ten point and document counters fill positions 31 to 40, ending the forty bindings
        // that match the forty placeholders.
        stmt.bindLong(31, value.getTotalPoints());
        stmt.bindLong(32, value.getDailyPoints());
        stmt.bindLong(33, value.getDailyTotalPoints());
        stmt.bindLong(34, value.getBestDocumentNum());
        stmt.bindLong(35, value.getDocumentDuration());
        stmt.bindLong(36, value.getRoutineDocumentNum());
        stmt.bindLong(37, value.getActivityDocumentNum());
        stmt.bindLong(38, value.getRegisterPoints());
        stmt.bindLong(39, value.getInviterPoints());
        stmt.bindLong(40, value.getSignPoints());
      }
    };
    // REPLACE insert. Its bind body matches the ABORT adapter line for line, and only the conflict
    // clause in the SQL differs, so both must change together when a column changes.
    this.__insertionAdapterOfUser_1 = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a clash on a unique or primary-key constraint makes SQLite delete the
        // existing row before inserting this one. A second save of a user with the same key leaves
        // one row holding the newest values.
        return "INSERT OR REPLACE INTO `user_table` (`USER_ID`,`gender`,`followingNum`,`followerNum`,`role`,`workType`,`stages`,`avatar`,`helpfulClikingNum`,`helpfulClikedNum`,`bookmarkNum`,`problemNum`,`nickName`,`isAppUser`,`newUser`,`signature`,`isFollowing`,`phone`,`type`,`documentNum`,`activityNum`,`relation`,`shareId`,`isGuest`,`access_token`,`refresh_token`,`appkey`,`appsecret`,`tag`,`shareUrl`,`totalPoints`,`dailyPoints`,`dailyTotalPoints`,`bestDocumentNum`,`documentDuration`,`routineDocumentNum`,`activityDocumentNum`,`registerPoints`,`inviterPoints`,`signPoints`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same positional layout as the ABORT adapter: USER_ID at 1, flags as 1 or 0 at 14, 15, 17
      // and 24, and signPoints at 40.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getGender());
        stmt.bindLong(3, value.getFollowingNum());
        stmt.bindLong(4, value.getFollowerNum());
        if (value.getRole() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRole());
        }
        if (value.getWorkType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkType());
        }
        if (value.getStages() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStages());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAvatar());
        }
        stmt.bindLong(9, value.getHelpfulClikingNum());
        stmt.bindLong(10, value.getHelpfulClikedNum());
        stmt.bindLong(11, value.getBookmarkNum());
        stmt.bindLong(12, value.getProblemNum());
        if (value.getNickName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNickName());
        }
        // Flags are encoded as 1 or 0 here as well, so rows written by either insert adapter are
        // read back the same way.
        final int _tmp;
        _tmp = value.isAppUser() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getNewUser() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        if (value.getSignature() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignature());
        }
        final int _tmp_2;
        _tmp_2 = value.isFollowing() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        if (value.getPhone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhone());
        }
        stmt.bindLong(19, value.getType());
        stmt.bindLong(20, value.getDocumentNum());
        stmt.bindLong(21, value.getActivityNum());
        stmt.bindLong(22, value.getRelation());
        if (value.getShareId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getShareId());
        }
        final int _tmp_3;
        _tmp_3 = value.isGuest() ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        // The token, key and tag strings at positions 25 to 30 are written as NULL when the User
        // holds null.
        if (value.getAccess_token() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAccess_token());
        }
        if (value.getRefresh_token() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRefresh_token());
        }
        if (value.getAppkey() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAppkey());
        }
        if (value.getAppsecret() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAppsecret());
        }
        if (value.getTag() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getTag());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getShareUrl());
        }
        // The point fields take positions 31 to 40, matching the column list above.
        stmt.bindLong(31, value.getTotalPoints());
        stmt.bindLong(32, value.getDailyPoints());
        stmt.bindLong(33, value.getDailyTotalPoints());
        stmt.bindLong(34, value.getBestDocumentNum());
        stmt.bindLong(35, value.getDocumentDuration());
        stmt.bindLong(36, value.getRoutineDocumentNum());
        stmt.bindLong(37, value.getActivityDocumentNum());
        stmt.bindLong(38, value.getRegisterPoints());
        stmt.bindLong(39, value.getInviterPoints());
        stmt.bindLong(40, value.getSignPoints());
      }
    };
    // Delete adapter: only the key is bound, so every other field of the passed User is ignored.
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // When the bound id is NULL, "USER_ID = NULL" is never true in SQL, so no row is deleted
        // and no error is raised.
        return "DELETE FROM `user_table` WHERE `USER_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Position 1 is the only placeholder in this statement.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter: forty SET placeholders followed by one WHERE placeholder, forty-one in all.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // USER_ID is both set and matched. Binding the same id to position 1 and position 41
        // leaves the key unchanged while every other column is overwritten. A user with no
        // matching row updates nothing.
        return "UPDATE OR ABORT `user_table` SET `USER_ID` = ?,`gender` = ?,`followingNum` = ?,`followerNum` = ?,`role` = ?,`workType` = ?,`stages` = ?,`avatar` = ?,`helpfulClikingNum` = ?,`helpfulClikedNum` = ?,`bookmarkNum` = ?,`problemNum` = ?,`nickName` = ?,`isAppUser` = ?,`newUser` = ?,`signature` = ?,`isFollowing` = ?,`phone` = ?,`type` = ?,`documentNum` = ?,`activityNum` = ?,`relation` = ?,`shareId` = ?,`isGuest` = ?,`access_token` = ?,`refresh_token` = ?,`appkey` = ?,`appsecret` = ?,`tag` = ?,`shareUrl` = ?,`totalPoints` = ?,`dailyPoints` = ?,`dailyTotalPoints` = ?,`bestDocumentNum` = ?,`documentDuration` = ?,`routineDocumentNum` = ?,`activityDocumentNum` = ?,`registerPoints` = ?,`inviterPoints` = ?,`signPoints` = ? WHERE `USER_ID` = ?";
      }

      // Positions 1 to 40 follow the insert layout exactly, and position 41 feeds the WHERE
      // clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getGender());
        stmt.bindLong(3, value.getFollowingNum());
        stmt.bindLong(4, value.getFollowerNum());
        if (value.getRole() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRole());
        }
        if (value.getWorkType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkType());
        }
        if (value.getStages() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStages());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAvatar());
        }
        stmt.bindLong(9, value.getHelpfulClikingNum());
        stmt.bindLong(10, value.getHelpfulClikedNum());
        stmt.bindLong(11, value.getBookmarkNum());
        stmt.bindLong(12, value.getProblemNum());
        if (value.getNickName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNickName());
        }
        // Flags are written as 1 or 0, the same as the insert adapters, so an update keeps
        // getLoggedInUser's isAppUser==1 filter working.
        final int _tmp;
        _tmp = value.isAppUser() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getNewUser() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        if (value.getSignature() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignature());
        }
        final int _tmp_2;
        _tmp_2 = value.isFollowing() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        if (value.getPhone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhone());
        }
        stmt.bindLong(19, value.getType());
        stmt.bindLong(20, value.getDocumentNum());
        stmt.bindLong(21, value.getActivityNum());
        stmt.bindLong(22, value.getRelation());
        if (value.getShareId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getShareId());
        }
        final int _tmp_3;
        _tmp_3 = value.isGuest() ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        if (value.getAccess_token() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAccess_token());
        }
        if (value.getRefresh_token() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRefresh_token());
        }
        if (value.getAppkey() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAppkey());
        }
        if (value.getAppsecret() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAppsecret());
        }
        if (value.getTag() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getTag());
        }
        if (value.getShareUrl() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getShareUrl());
        }
        // The point counters fill positions 31 to 40 before the key is bound again for the WHERE
        // clause.
        stmt.bindLong(31, value.getTotalPoints());
        stmt.bindLong(32, value.getDailyPoints());
        stmt.bindLong(33, value.getDailyTotalPoints());
        stmt.bindLong(34, value.getBestDocumentNum());
        stmt.bindLong(35, value.getDocumentDuration());
        stmt.bindLong(36, value.getRoutineDocumentNum());
        stmt.bindLong(37, value.getActivityDocumentNum());
        stmt.bindLong(38, value.getRegisterPoints());
        stmt.bindLong(39, value.getInviterPoints());
        stmt.bindLong(40, value.getSignPoints());
        // Position 41 binds the id a second time for the WHERE clause. Without it the statement
        // would have an unbound placeholder, which SQLite treats as NULL, and no row would match.
        if (value.getId() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getId());
        }
      }
    };
    // Shared statement for deleteAll. acquire hands out a compiled statement and release returns
    // it so a later call can reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders, so nothing is bound before it runs.
        final String _query = "DELETE FROM user_table";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction, so the batch is all or nothing. If one item
   * clashes with an existing key, the ABORT clause raises an exception, setTransactionSuccessful
   * is skipped, and endTransaction rolls back the items already written. An empty list commits an
   * empty transaction.
   */
  @Override
  public void insertItems(final List<? extends User> items) {
    // Room check that the call is not made from inside a coroutine-based transaction, where this
    // blocking call would run on the wrong connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(items);
      // Marks the transaction to commit. This is reached only if every insert above returned
      // without throwing.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure. It commits when the transaction was marked successful and
      // rolls back otherwise, so the transaction is never left open.
      __db.endTransaction();
    }
  }

  /**
   * Stores the user with REPLACE semantics, so saving again with the same key overwrites the
   * earlier row instead of failing. This is the write path that pairs with getLoggedInUser, which
   * finds the row through its isAppUser value of 1.
   */
  @Override
  public void saveLoggedInUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single-row insert still runs in its own transaction, so a failure leaves the table
      // unchanged.
      __insertionAdapterOfUser_1.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one user with ABORT semantics. A duplicate key raises Android's
   * SQLiteConstraintException out of this method and the transaction rolls back.
   */
  @Override
  public void insertItem(final User item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose USER_ID equals item's id. If no row matches, nothing changes and no
   * exception is thrown.
   */
  @Override
  public void deleteItem(final User item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE once for this item.
      __deletionAdapterOfUser.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every stored column of the row with the same USER_ID. A user whose id is absent
   * from the table updates zero rows without an error.
   */
  @Override
  public void updateItem(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint violation during the update aborts the statement; the exception skips
      // setTransactionSuccessful, so the change rolls back.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row of user_table in one transaction. An empty table is simply left empty.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is held for the whole write.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is discarded, so callers cannot tell how many rows were
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the same finally block, so the statement goes back
      // to the shared slot even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes by USER_ID through the same adapter as deleteItem, with the same result for a missing
   * or null id.
   */
  @Override
  public void deleteUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up one user by key. It returns a populated User when a row matches and null when none
   * does, so callers must handle null.
   */
  @Override
  public User findById(final String userId) {
    // In SQLite "==" is the same as "=", so this is an equality test on USER_ID.
    final String _sql = "SELECT * FROM user_table WHERE USER_ID==?";
    // Acquires a pooled query sized for one argument. It is released in the finally block below so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and since "USER_ID == NULL" matches no row, the method then
    // returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read. getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is missing, so a schema without one of these
      // forty names fails here instead of reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfFollowingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followingNum");
      final int _cursorIndexOfFollowerNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followerNum");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "workType");
      final int _cursorIndexOfStages = CursorUtil.getColumnIndexOrThrow(_cursor, "stages");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfHelpfulClikingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikingNum");
      final int _cursorIndexOfHelpfulClikedNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikedNum");
      final int _cursorIndexOfBookmarkNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkNum");
      final int _cursorIndexOfProblemNum = CursorUtil.getColumnIndexOrThrow(_cursor, "problemNum");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfAppUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppUser");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowing");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNum");
      final int _cursorIndexOfActivityNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareId");
      final int _cursorIndexOfGuest = CursorUtil.getColumnIndexOrThrow(_cursor, "isGuest");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfAppkey = CursorUtil.getColumnIndexOrThrow(_cursor, "appkey");
      final int _cursorIndexOfAppsecret = CursorUtil.getColumnIndexOrThrow(_cursor, "appsecret");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
      final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
      final int _cursorIndexOfDailyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPoints");
      final int _cursorIndexOfDailyTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyTotalPoints");
      final int _cursorIndexOfBestDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bestDocumentNum");
      final int _cursorIndexOfDocumentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "documentDuration");
      final int _cursorIndexOfRoutineDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "routineDocumentNum");
      final int _cursorIndexOfActivityDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityDocumentNum");
      final int _cursorIndexOfRegisterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "registerPoints");
      final int _cursorIndexOfInviterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "inviterPoints");
      final int _cursorIndexOfSignPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "signPoints");
      final User _result;
      // Only the first row is read. If more than one row shared the id, the rest would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new User();
        // getString yields null for a NULL column, so nullable string fields come back as null
        // rather than as an empty string.
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setGender(_cursor.getInt(_cursorIndexOfGender));
        _result.setFollowingNum(_cursor.getInt(_cursorIndexOfFollowingNum));
        _result.setFollowerNum(_cursor.getInt(_cursorIndexOfFollowerNum));
        _result.setRole(_cursor.getString(_cursorIndexOfRole));
        _result.setWorkType(_cursor.getString(_cursorIndexOfWorkType));
        _result.setStages(_cursor.getString(_cursorIndexOfStages));
        _result.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
        _result.setHelpfulClikingNum(_cursor.getInt(_cursorIndexOfHelpfulClikingNum));
        _result.setHelpfulClikedNum(_cursor.getInt(_cursorIndexOfHelpfulClikedNum));
        _result.setBookmarkNum(_cursor.getInt(_cursorIndexOfBookmarkNum));
        _result.setProblemNum(_cursor.getInt(_cursorIndexOfProblemNum));
        _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
        // Flags are decoded as "not zero", so a stored 1 becomes true, 0 becomes false, and any
        // other nonzero integer also becomes true.
        final boolean _tmpIsAppUser;
        _tmpIsAppUser = _cursor.getInt(_cursorIndexOfAppUser) != 0;
        _result.setAppUser(_tmpIsAppUser);
        final boolean _tmpNewUser;
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser) != 0;
        _result.setNewUser(_tmpNewUser);
        _result.setSignature(_cursor.getString(_cursorIndexOfSignature));
        final boolean _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing) != 0;
        _result.setFollowing(_tmpFollowing);
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setDocumentNum(_cursor.getInt(_cursorIndexOfDocumentNum));
        _result.setActivityNum(_cursor.getInt(_cursorIndexOfActivityNum));
        _result.setRelation(_cursor.getInt(_cursorIndexOfRelation));
        _result.setShareId(_cursor.getString(_cursorIndexOfShareId));
        final boolean _tmpIsGuest;
        _tmpIsGuest = _cursor.getInt(_cursorIndexOfGuest) != 0;
        _result.setGuest(_tmpIsGuest);
        _result.setAccess_token(_cursor.getString(_cursorIndexOfAccessToken));
        _result.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        _result.setAppkey(_cursor.getString(_cursorIndexOfAppkey));
        _result.setAppsecret(_cursor.getString(_cursorIndexOfAppsecret));
        _result.setTag(_cursor.getString(_cursorIndexOfTag));
        _result.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _result.setTotalPoints(_cursor.getInt(_cursorIndexOfTotalPoints));
        _result.setDailyPoints(_cursor.getInt(_cursorIndexOfDailyPoints));
        _result.setDailyTotalPoints(_cursor.getInt(_cursorIndexOfDailyTotalPoints));
        _result.setBestDocumentNum(_cursor.getInt(_cursorIndexOfBestDocumentNum));
        _result.setDocumentDuration(_cursor.getInt(_cursorIndexOfDocumentDuration));
        _result.setRoutineDocumentNum(_cursor.getInt(_cursorIndexOfRoutineDocumentNum));
        _result.setActivityDocumentNum(_cursor.getInt(_cursorIndexOfActivityDocumentNum));
        _result.setRegisterPoints(_cursor.getInt(_cursorIndexOfRegisterPoints));
        _result.setInviterPoints(_cursor.getInt(_cursorIndexOfInviterPoints));
        _result.setSignPoints(_cursor.getInt(_cursorIndexOfSignPoints));
      } else {
        // No matching row, so the caller receives null rather than an empty User.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even if reading a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored user in the order SQLite yields them. There is no ORDER BY, so no order
   * is guaranteed. An empty table gives an empty list, not null.
   */
  @Override
  public List<User> getAll() {
    final String _sql = "SELECT * FROM user_table";
    // Zero bind arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads all columns of all rows; each row becomes one User in the loop below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same forty name lookups as findById, resolved once and reused for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfFollowingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followingNum");
      final int _cursorIndexOfFollowerNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followerNum");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "workType");
      final int _cursorIndexOfStages = CursorUtil.getColumnIndexOrThrow(_cursor, "stages");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfHelpfulClikingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikingNum");
      final int _cursorIndexOfHelpfulClikedNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikedNum");
      final int _cursorIndexOfBookmarkNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkNum");
      final int _cursorIndexOfProblemNum = CursorUtil.getColumnIndexOrThrow(_cursor, "problemNum");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfAppUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppUser");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowing");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNum");
      final int _cursorIndexOfActivityNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareId");
      final int _cursorIndexOfGuest = CursorUtil.getColumnIndexOrThrow(_cursor, "isGuest");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfAppkey = CursorUtil.getColumnIndexOrThrow(_cursor, "appkey");
      final int _cursorIndexOfAppsecret = CursorUtil.getColumnIndexOrThrow(_cursor, "appsecret");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
      final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
      final int _cursorIndexOfDailyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPoints");
      final int _cursorIndexOfDailyTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyTotalPoints");
      final int _cursorIndexOfBestDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bestDocumentNum");
      final int _cursorIndexOfDocumentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "documentDuration");
      final int _cursorIndexOfRoutineDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "routineDocumentNum");
      final int _cursorIndexOfActivityDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityDocumentNum");
      final int _cursorIndexOfRegisterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "registerPoints");
      final int _cursorIndexOfInviterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "inviterPoints");
      final int _cursorIndexOfSignPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "signPoints");
      // The list is created with the cursor's row count as capacity. For example, 3 rows allocate
      // room for 3 entries up front.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits row 0 first and returns false
      // after the last row, which ends the loop.
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item.setFollowingNum(_cursor.getInt(_cursorIndexOfFollowingNum));
        _item.setFollowerNum(_cursor.getInt(_cursorIndexOfFollowerNum));
        _item.setRole(_cursor.getString(_cursorIndexOfRole));
        _item.setWorkType(_cursor.getString(_cursorIndexOfWorkType));
        _item.setStages(_cursor.getString(_cursorIndexOfStages));
        _item.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
        _item.setHelpfulClikingNum(_cursor.getInt(_cursorIndexOfHelpfulClikingNum));
        _item.setHelpfulClikedNum(_cursor.getInt(_cursorIndexOfHelpfulClikedNum));
        _item.setBookmarkNum(_cursor.getInt(_cursorIndexOfBookmarkNum));
        _item.setProblemNum(_cursor.getInt(_cursorIndexOfProblemNum));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        final boolean _tmpIsAppUser;
        // Flags are decoded with "!= 0", the inverse of the 1 or 0 encoding used by the write
        // adapters.
        _tmpIsAppUser = _cursor.getInt(_cursorIndexOfAppUser) != 0;
        _item.setAppUser(_tmpIsAppUser);
        final boolean _tmpNewUser;
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser) != 0;
        _item.setNewUser(_tmpNewUser);
        _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
        final boolean _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing) != 0;
        _item.setFollowing(_tmpFollowing);
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setDocumentNum(_cursor.getInt(_cursorIndexOfDocumentNum));
        _item.setActivityNum(_cursor.getInt(_cursorIndexOfActivityNum));
        _item.setRelation(_cursor.getInt(_cursorIndexOfRelation));
        _item.setShareId(_cursor.getString(_cursorIndexOfShareId));
        final boolean _tmpIsGuest;
        _tmpIsGuest = _cursor.getInt(_cursorIndexOfGuest) != 0;
        _item.setGuest(_tmpIsGuest);
        _item.setAccess_token(_cursor.getString(_cursorIndexOfAccessToken));
        _item.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        _item.setAppkey(_cursor.getString(_cursorIndexOfAppkey));
        _item.setAppsecret(_cursor.getString(_cursorIndexOfAppsecret));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _item.setTotalPoints(_cursor.getInt(_cursorIndexOfTotalPoints));
        _item.setDailyPoints(_cursor.getInt(_cursorIndexOfDailyPoints));
        _item.setDailyTotalPoints(_cursor.getInt(_cursorIndexOfDailyTotalPoints));
        _item.setBestDocumentNum(_cursor.getInt(_cursorIndexOfBestDocumentNum));
        _item.setDocumentDuration(_cursor.getInt(_cursorIndexOfDocumentDuration));
        _item.setRoutineDocumentNum(_cursor.getInt(_cursorIndexOfRoutineDocumentNum));
        _item.setActivityDocumentNum(_cursor.getInt(_cursorIndexOfActivityDocumentNum));
        _item.setRegisterPoints(_cursor.getInt(_cursorIndexOfRegisterPoints));
        _item.setInviterPoints(_cursor.getInt(_cursorIndexOfInviterPoints));
        _item.setSignPoints(_cursor.getInt(_cursorIndexOfSignPoints));
        // A fresh User is built for each row, so list entries do not share state.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose isAppUser column is exactly 1, which the write adapters store for
   * a User whose isAppUser() is true. With several such rows, SQLite picks one because there is no
   * ORDER BY. With none, the result is null.
   */
  @Override
  public User getLoggedInUser() {
    // The filter compares against the integer 1, so it depends on the 1 or 0 encoding used when
    // writing the flag.
    final String _sql = "SELECT * FROM user_table WHERE isAppUser==1";
    // No placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread against the shared database.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name before mapping, the same as in the other readers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfFollowingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followingNum");
      final int _cursorIndexOfFollowerNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followerNum");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "workType");
      final int _cursorIndexOfStages = CursorUtil.getColumnIndexOrThrow(_cursor, "stages");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfHelpfulClikingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikingNum");
      final int _cursorIndexOfHelpfulClikedNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikedNum");
      final int _cursorIndexOfBookmarkNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkNum");
      final int _cursorIndexOfProblemNum = CursorUtil.getColumnIndexOrThrow(_cursor, "problemNum");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfAppUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppUser");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowing");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNum");
      final int _cursorIndexOfActivityNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareId");
      final int _cursorIndexOfGuest = CursorUtil.getColumnIndexOrThrow(_cursor, "isGuest");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfAppkey = CursorUtil.getColumnIndexOrThrow(_cursor, "appkey");
      final int _cursorIndexOfAppsecret = CursorUtil.getColumnIndexOrThrow(_cursor, "appsecret");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
      final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
      final int _cursorIndexOfDailyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPoints");
      final int _cursorIndexOfDailyTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyTotalPoints");
      final int _cursorIndexOfBestDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bestDocumentNum");
      final int _cursorIndexOfDocumentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "documentDuration");
      final int _cursorIndexOfRoutineDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "routineDocumentNum");
      final int _cursorIndexOfActivityDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityDocumentNum");
      final int _cursorIndexOfRegisterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "registerPoints");
      final int _cursorIndexOfInviterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "inviterPoints");
      final int _cursorIndexOfSignPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "signPoints");
      final User _result;
      // Only the first matching row is mapped into the returned User.
      if (_cursor.moveToFirst()) {
        _result = new User();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setGender(_cursor.getInt(_cursorIndexOfGender));
        _result.setFollowingNum(_cursor.getInt(_cursorIndexOfFollowingNum));
        _result.setFollowerNum(_cursor.getInt(_cursorIndexOfFollowerNum));
        _result.setRole(_cursor.getString(_cursorIndexOfRole));
        _result.setWorkType(_cursor.getString(_cursorIndexOfWorkType));
        _result.setStages(_cursor.getString(_cursorIndexOfStages));
        _result.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
        _result.setHelpfulClikingNum(_cursor.getInt(_cursorIndexOfHelpfulClikingNum));
        _result.setHelpfulClikedNum(_cursor.getInt(_cursorIndexOfHelpfulClikedNum));
        _result.setBookmarkNum(_cursor.getInt(_cursorIndexOfBookmarkNum));
        _result.setProblemNum(_cursor.getInt(_cursorIndexOfProblemNum));
        _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
        final boolean _tmpIsAppUser;
        // isAppUser will read true here, since the WHERE clause kept only rows where it equals 1.
        _tmpIsAppUser = _cursor.getInt(_cursorIndexOfAppUser) != 0;
        _result.setAppUser(_tmpIsAppUser);
        final boolean _tmpNewUser;
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser) != 0;
        _result.setNewUser(_tmpNewUser);
        _result.setSignature(_cursor.getString(_cursorIndexOfSignature));
        final boolean _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing) != 0;
        _result.setFollowing(_tmpFollowing);
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setDocumentNum(_cursor.getInt(_cursorIndexOfDocumentNum));
        _result.setActivityNum(_cursor.getInt(_cursorIndexOfActivityNum));
        _result.setRelation(_cursor.getInt(_cursorIndexOfRelation));
        _result.setShareId(_cursor.getString(_cursorIndexOfShareId));
        final boolean _tmpIsGuest;
        _tmpIsGuest = _cursor.getInt(_cursorIndexOfGuest) != 0;
        _result.setGuest(_tmpIsGuest);
        _result.setAccess_token(_cursor.getString(_cursorIndexOfAccessToken));
        _result.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        _result.setAppkey(_cursor.getString(_cursorIndexOfAppkey));
        _result.setAppsecret(_cursor.getString(_cursorIndexOfAppsecret));
        _result.setTag(_cursor.getString(_cursorIndexOfTag));
        _result.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _result.setTotalPoints(_cursor.getInt(_cursorIndexOfTotalPoints));
        _result.setDailyPoints(_cursor.getInt(_cursorIndexOfDailyPoints));
        _result.setDailyTotalPoints(_cursor.getInt(_cursorIndexOfDailyTotalPoints));
        _result.setBestDocumentNum(_cursor.getInt(_cursorIndexOfBestDocumentNum));
        _result.setDocumentDuration(_cursor.getInt(_cursorIndexOfDocumentDuration));
        _result.setRoutineDocumentNum(_cursor.getInt(_cursorIndexOfRoutineDocumentNum));
        _result.setActivityDocumentNum(_cursor.getInt(_cursorIndexOfActivityDocumentNum));
        _result.setRegisterPoints(_cursor.getInt(_cursorIndexOfRegisterPoints));
        _result.setInviterPoints(_cursor.getInt(_cursorIndexOfInviterPoints));
        _result.setSignPoints(_cursor.getInt(_cursorIndexOfSignPoints));
      } else {
        // No user is flagged as the app user, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path: the cursor is closed, then the query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the users whose USER_ID is in the given array. The SQL is assembled at call time
   * because the number of placeholders depends on the array length. A null array throws
   * NullPointerException when its length is read.
   */
  @Override
  public List<User> loadAllByIds(final int[] userIds) {
    // A fresh builder per call, since the statement text changes with the input size.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM user_table WHERE USER_ID IN (");
    final int _inputSize = userIds.length;
    // appendPlaceholders writes one "?" per id, separated by commas. For example, three ids yield
    // "SELECT * FROM user_table WHERE USER_ID IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, so the pooled query has exactly one slot per
    // placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id is bound as a long at positions 1 to n. For example, [7, 9] binds 7 at position 1
    // and 9 at position 2.
    for (int _item : userIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The query runs after all placeholders are bound, on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same forty column lookups by name as the other readers, done once per call.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfFollowingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followingNum");
      final int _cursorIndexOfFollowerNum = CursorUtil.getColumnIndexOrThrow(_cursor, "followerNum");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfWorkType = CursorUtil.getColumnIndexOrThrow(_cursor, "workType");
      final int _cursorIndexOfStages = CursorUtil.getColumnIndexOrThrow(_cursor, "stages");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfHelpfulClikingNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikingNum");
      final int _cursorIndexOfHelpfulClikedNum = CursorUtil.getColumnIndexOrThrow(_cursor, "helpfulClikedNum");
      final int _cursorIndexOfBookmarkNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkNum");
      final int _cursorIndexOfProblemNum = CursorUtil.getColumnIndexOrThrow(_cursor, "problemNum");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfAppUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppUser");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isFollowing");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNum");
      final int _cursorIndexOfActivityNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityNum");
      final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareId");
      final int _cursorIndexOfGuest = CursorUtil.getColumnIndexOrThrow(_cursor, "isGuest");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfAppkey = CursorUtil.getColumnIndexOrThrow(_cursor, "appkey");
      final int _cursorIndexOfAppsecret = CursorUtil.getColumnIndexOrThrow(_cursor, "appsecret");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
      final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
      final int _cursorIndexOfDailyPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPoints");
      final int _cursorIndexOfDailyTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyTotalPoints");
      final int _cursorIndexOfBestDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "bestDocumentNum");
      final int _cursorIndexOfDocumentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "documentDuration");
      final int _cursorIndexOfRoutineDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "routineDocumentNum");
      final int _cursorIndexOfActivityDocumentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "activityDocumentNum");
      final int _cursorIndexOfRegisterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "registerPoints");
      final int _cursorIndexOfInviterPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "inviterPoints");
      final int _cursorIndexOfSignPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "signPoints");
      // The list starts at the row count. Repeated ids in the array do not repeat rows, since IN
      // tests membership, and row order is not tied to the array order.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      // Each matching row is mapped into its own User and appended in cursor order.
      while(_cursor.moveToNext()) {
        final User _item_1;
        _item_1 = new User();
        _item_1.setId(_cursor.getString(_cursorIndexOfId));
        _item_1.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item_1.setFollowingNum(_cursor.getInt(_cursorIndexOfFollowingNum));
        _item_1.setFollowerNum(_cursor.getInt(_cursorIndexOfFollowerNum));
        _item_1.setRole(_cursor.getString(_cursorIndexOfRole));
        _item_1.setWorkType(_cursor.getString(_cursorIndexOfWorkType));
        _item_1.setStages(_cursor.getString(_cursorIndexOfStages));
        _item_1.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
        _item_1.setHelpfulClikingNum(_cursor.getInt(_cursorIndexOfHelpfulClikingNum));
        _item_1.setHelpfulClikedNum(_cursor.getInt(_cursorIndexOfHelpfulClikedNum));
        _item_1.setBookmarkNum(_cursor.getInt(_cursorIndexOfBookmarkNum));
        _item_1.setProblemNum(_cursor.getInt(_cursorIndexOfProblemNum));
        _item_1.setNickName(_cursor.getString(_cursorIndexOfNickName));
        final boolean _tmpIsAppUser;
        // Flags use the same "!= 0" decoding as every other reader here.
        _tmpIsAppUser = _cursor.getInt(_cursorIndexOfAppUser) != 0;
        _item_1.setAppUser(_tmpIsAppUser);
        final boolean _tmpNewUser;
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser) != 0;
        _item_1.setNewUser(_tmpNewUser);
        _item_1.setSignature(_cursor.getString(_cursorIndexOfSignature));
        final boolean _tmpFollowing;
        _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing) != 0;
        _item_1.setFollowing(_tmpFollowing);
        _item_1.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _item_1.setDocumentNum(_cursor.getInt(_cursorIndexOfDocumentNum));
        _item_1.setActivityNum(_cursor.getInt(_cursorIndexOfActivityNum));
        _item_1.setRelation(_cursor.getInt(_cursorIndexOfRelation));
        _item_1.setShareId(_cursor.getString(_cursorIndexOfShareId));
        final boolean _tmpIsGuest;
        _tmpIsGuest = _cursor.getInt(_cursorIndexOfGuest) != 0;
        _item_1.setGuest(_tmpIsGuest);
        _item_1.setAccess_token(_cursor.getString(_cursorIndexOfAccessToken));
        _item_1.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        _item_1.setAppkey(_cursor.getString(_cursorIndexOfAppkey));
        _item_1.setAppsecret(_cursor.getString(_cursorIndexOfAppsecret));
        _item_1.setTag(_cursor.getString(_cursorIndexOfTag));
        _item_1.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _item_1.setTotalPoints(_cursor.getInt(_cursorIndexOfTotalPoints));
        _item_1.setDailyPoints(_cursor.getInt(_cursorIndexOfDailyPoints));
        _item_1.setDailyTotalPoints(_cursor.getInt(_cursorIndexOfDailyTotalPoints));
        _item_1.setBestDocumentNum(_cursor.getInt(_cursorIndexOfBestDocumentNum));
        _item_1.setDocumentDuration(_cursor.getInt(_cursorIndexOfDocumentDuration));
        _item_1.setRoutineDocumentNum(_cursor.getInt(_cursorIndexOfRoutineDocumentNum));
        _item_1.setActivityDocumentNum(_cursor.getInt(_cursorIndexOfActivityDocumentNum));
        _item_1.setRegisterPoints(_cursor.getInt(_cursorIndexOfRegisterPoints));
        _item_1.setInviterPoints(_cursor.getInt(_cursorIndexOfInviterPoints));
        _item_1.setSignPoints(_cursor.getInt(_cursorIndexOfSignPoints));
        _result.add(_item_1);
      }
      // An input with no matching ids returns an empty list rather than null.
      return _result;
    } finally {
      // The cursor is closed and the sized query released on every exit, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
