/*
 * Keeps one privacy row per other user with an integer status, and offers insert, status update,
 * single delete, single lookup and a full listing through Room. Writes reuse statements compiled
 * once in the constructor, and each write runs in its own transaction. Reads build a
 * RoomSQLiteQuery, and getStatus and getAll both map rows through __query, which closes the cursor
 * and releases the query.
 */
package com.ixronix.coffee.data.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixronix.coffee.model.UserPrivacyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of UserPrivacyDao, using the same transaction and statement-release
 * pattern as the profile photo DAO.
 */
public class UserPrivacyDao_Impl implements UserPrivacyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserPrivacyModel;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSingle;

  public UserPrivacyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserPrivacyModel = new EntityInsertionAdapter<UserPrivacyModel>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL. Under OR ABORT a constraint violation throws, and
        // insert's transaction then rolls back.
        return "INSERT OR ABORT INTO `UserPrivacyModel`(`id`,`userId`,`name`,`profilePic`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserPrivacyModel value) {
        stmt.bindLong(1, value.getId());
        // Null text fields bind SQL NULL, because bindString rejects null. status is a primitive
        // int and is always bound as a number.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getProfilePic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfilePic());
        }
        stmt.bindLong(5, value.getStatus());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow the SQL text: status is first because SET comes before WHERE.
        final String _query = "UPDATE UserPrivacyModel SET status = ? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSingle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserPrivacyModel WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserPrivacyModel model) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserPrivacyModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(String userId, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // For updateStatus("u1", 2), the value 2 goes to position 1 and "u1" to position 2.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // If no row has this userId, the update changes nothing and no row is created, so a status
      // can be set only after insert has stored the row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void deleteSingle(String userId) {
    // Acquired before the transaction and released after it ends, in finally, so the shared
    // statement is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingle.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSingle.release(_stmt);
    }
  }

  @Override
  public UserPrivacyModel getStatus(String userId) {
    // LIMIT 1 returns at most one row even if several share the userId, so the first in scan order
    // wins.
    final String _sql = "SELECT * FROM UserPrivacyModel WHERE userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, which matches no row, so getStatus(null) returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final List<UserPrivacyModel> _rows = __query(_statement);
    // No stored row means the user is neither blocked nor muted.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public List<UserPrivacyModel> getAll() {
    final String _sql = "SELECT * FROM UserPrivacyModel";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  /**
   * Runs the bound query and releases it. The result is an ArrayList, which callers may cast to.
   */
  private ArrayList<UserPrivacyModel> __query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profilePic");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final ArrayList<UserPrivacyModel> _result = new ArrayList<UserPrivacyModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserPrivacyModel _item;
        // Constructor arguments are userId, name, profilePic and status. The id is set afterwards
        // because the constructor does not take it.
        _item = new UserPrivacyModel(_cursor.getString(_cursorIndexOfUserId),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfProfilePic),_cursor.getInt(_cursorIndexOfStatus));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, in finally, so the query is returned even when a column
      // lookup throws.
      _statement.release();
    }
  }
}
