/*
 * Stores, deletes, lists and counts UserDbModel rows through Room, with each row's entryType
 * keeping the two user lists apart in one table. The constructor compiles one insertion adapter
 * and two shared delete statements against the given database, and the write methods reuse them.
 * Each query builds a fresh RoomSQLiteQuery and passes it to one of two private readers, which
 * close the cursor and release the query. Every write runs in its own transaction, so a statement
 * that throws leaves the table as it was.
 */
package com.ixronix.coffee.data.database.dao;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixronix.coffee.model.UserDbModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of UserDao, using the same transaction and statement-release pattern
 * as the profile photo DAO. The int entryType arguments are 1 for discovery users, 2 for matched
 * users.
 */
public class UserDao_Impl implements UserDao {
  /**
   * Database that runs every statement here; each write method opens and ends its own transaction
   * on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserDbModel;

  /**
   * Compiled once and reused: each call acquires it, binds fresh arguments and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSingle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDbModel = new EntityInsertionAdapter<UserDbModel>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so a model still at id 0 is not stored under the
        // literal key 0. Under OR ABORT a constraint violation throws instead of replacing or
        // skipping the row.
        return "INSERT OR ABORT INTO `UserDbModel`(`id`,`userId`,`name`,`phone`,`phoneLocal`,`email`,`profilePic`,`gender`,`age`,`birthDate`,`visibility`,`address`,`country`,`latitude`,`longitude`,`aboutMe`,`jobTitle`,`company`,`school`,`showAge`,`showMyDistance`,`userType`,`osName`,`messageKey`,`distance`,`entryType`,`reaction`,`lastActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDbModel value) {
        // Positions follow the column order in the INSERT.
        stmt.bindLong(1, value.getId());
        __bindString(stmt, 2, value.getUserId());
        __bindString(stmt, 3, value.getName());
        __bindString(stmt, 4, value.getPhone());
        __bindString(stmt, 5, value.getPhoneLocal());
        __bindString(stmt, 6, value.getEmail());
        __bindString(stmt, 7, value.getProfilePic());
        __bindString(stmt, 8, value.getGender());
        __bindString(stmt, 9, value.getAge());
        __bindString(stmt, 10, value.getBirthDate());
        __bindString(stmt, 11, value.getVisibility());
        __bindString(stmt, 12, value.getAddress());
        __bindString(stmt, 13, value.getCountry());
        __bindString(stmt, 14, value.getLatitude());
        __bindString(stmt, 15, value.getLongitude());
        __bindString(stmt, 16, value.getAboutMe());
        __bindString(stmt, 17, value.getJobTitle());
        __bindString(stmt, 18, value.getCompany());
        __bindString(stmt, 19, value.getSchool());
        __bindString(stmt, 20, value.getShowAge());
        __bindString(stmt, 21, value.getShowMyDistance());
        __bindString(stmt, 22, value.getUserType());
        __bindString(stmt, 23, value.getOsName());
        __bindString(stmt, 24, value.getMessageKey());
        __bindString(stmt, 25, value.getDistance());
        // Only entryType and reaction are bound as integers. Every other column after the id is
        // text, including age, latitude and distance, so __query reads them back as strings.
        stmt.bindLong(26, value.getEntryType());
        stmt.bindLong(27, value.getReaction());
        __bindString(stmt, 28, value.getLastActive());
      }
    };
    this.__preparedStmtOfDeleteSingle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserDbModel WHERE userId = ? AND entryType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserDbModel WHERE entryType = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserDbModel user) {
    // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
    // back before the exception leaves the method.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserDbModel.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingle(String userID, int entryType) {
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it is handed back even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingle.acquire();
    __db.beginTransaction();
    try {
      // A null userID binds NULL, and "userId = NULL" matches no row, so nothing is deleted.
      __bindString(_stmt, 1, userID);
      _stmt.bindLong(2, entryType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSingle.release(_stmt);
    }
  }

  @Override
  public void updateUserData(int entryType) {
    // Nothing in the app calls this, and nothing says what it should change.
    throw new UnsupportedOperationException("updateUserData has no query");
  }

  @Override
  public void deleteAll(int entryType) {
    // Removes every row of one entryType only: deleteAll(2) empties that list and leaves rows with
    // entryType 1 in place.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, entryType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<UserDbModel> getAll(int entryType, int limit) {
    // There is no ORDER BY, so SQLite's scan order decides which rows fill the limit. A limit of 0
    // returns an empty list, and SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM UserDbModel WHERE entryType = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, entryType);
    _statement.bindLong(2, limit);
    return __query(_statement);
  }

  @Override
  public List<UserDbModel> getAll(int entryType) {
    final String _sql = "SELECT * FROM UserDbModel WHERE entryType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, entryType);
    return __query(_statement);
  }

  @Override
  public int count(int entryType) {
    final String _sql = "SELECT COUNT(*) FROM UserDbModel WHERE entryType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, entryType);
    return __count(_statement);
  }

  @Override
  public int count(String userID) {
    // Counts across every entryType, so a user stored in both lists gives 2. A null userID binds
    // NULL and counts 0.
    final String _sql = "SELECT COUNT(*) FROM UserDbModel WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, userID);
    return __count(_statement);
  }

  /**
   * Binds SQL NULL for a null value, because the platform's bindString rejects null.
   */
  private static void __bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }

  private int __count(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // COUNT(*) returns one row even when nothing matches, so the result is normally that row's
      // number. The 0 fallback covers only a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the bound query and releases it. The result is an ArrayList.
   */
  private ArrayList<UserDbModel> __query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEntryType = _cursor.getColumnIndexOrThrow("entryType");
      final int _cursorIndexOfReaction = _cursor.getColumnIndexOrThrow("reaction");
      // This order must match the text parameters of the UserDbModel constructor. The first 24
      // names fill its leading string arguments, and lastActive, at index 24, is passed last,
      // after the entryType and reaction integers.
      final String[] _textColumns = {"userId", "name", "phone", "phoneLocal", "email", "profilePic", "gender", "age", "birthDate", "visibility", "address", "country", "latitude", "longitude", "aboutMe", "jobTitle", "company", "school", "showAge", "showMyDistance", "userType", "osName", "messageKey", "distance", "lastActive"};
      final int[] _cursorIndexOfText = new int[_textColumns.length];
      for (int _i = 0; _i < _textColumns.length; _i++) {
        _cursorIndexOfText[_i] = _cursor.getColumnIndexOrThrow(_textColumns[_i]);
      }
      // Sized from getCount, so the list does not need to grow while rows are added.
      final ArrayList<UserDbModel> _result = new ArrayList<UserDbModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String[] _tmp = new String[_textColumns.length];
        for (int _i = 0; _i < _tmp.length; _i++) {
          _tmp[_i] = _cursor.getString(_cursorIndexOfText[_i]);
        }
        final UserDbModel _item;
        _item = new UserDbModel(_tmp[0],_tmp[1],_tmp[2],_tmp[3],_tmp[4],_tmp[5],_tmp[6],_tmp[7],_tmp[8],_tmp[9],_tmp[10],_tmp[11],_tmp[12],_tmp[13],_tmp[14],_tmp[15],_tmp[16],_tmp[17],_tmp[18],_tmp[19],_tmp[20],_tmp[21],_tmp[22],_tmp[23],
            _cursor.getInt(_cursorIndexOfEntryType),_cursor.getInt(_cursorIndexOfReaction),_tmp[24]);
        // The constructor takes no id, so the key is set on the model after it is built.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, in finally, so the query is returned whether mapping
      // the rows succeeds or throws.
      _statement.release();
    }
  }
}
