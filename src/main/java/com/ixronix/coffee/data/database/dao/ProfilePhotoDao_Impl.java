/*
 * Stores and reads profile photo rows on Room through a `RoomDatabase`. It holds an insertion
 * adapter and a shared delete statement that are built once in the constructor and reused on every
 * call. Each write runs in its own transaction. Reads bind the user id into a pooled query, map
 * each cursor row to a `ProfilePhotoDbModel`, and then close the cursor and release the query.
 */
package com.ixronix.coffee.data.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixronix.coffee.model.ProfilePhotoDbModel;

import java.util.ArrayList;
import java.util.List;

public class ProfilePhotoDao_Impl implements ProfilePhotoDao {
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for a single model; the constructor creates it once.
   */
  private final EntityInsertionAdapter __insertionAdapterOfProfilePhotoDbModel;

  /**
   * A statement shared by every `clear` call; a caller must acquire it before use and release it
   * after.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ProfilePhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfilePhotoDbModel = new EntityInsertionAdapter<ProfilePhotoDbModel>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL rather than storing 0. OR ABORT makes a
        // constraint violation fail the statement.
        return "INSERT OR ABORT INTO `ProfilePhotoDbModel`(`id`,`userId`,`photoIndex`,`photoUrl`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfilePhotoDbModel value) {
        // The bind positions follow the column list in the INSERT: 1 id, 2 userId, 3 photoIndex, 4
        // photoUrl.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getPhotoIndex() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhotoIndex());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhotoUrl());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ProfilePhotoDbModel WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ProfilePhotoDbModel model) {
    // If the insert throws, `setTransactionSuccessful` is never reached, so `endTransaction` in
    // the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfilePhotoDbModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear(String userId) {
    // The statement is released in the finally block, so it returns for reuse even when the delete
    // fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null userId is bound as NULL. Because `userId = NULL` never matches in SQL, nothing is
      // deleted.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<ProfilePhotoDbModel> getAll(String userId) {
    final String _sql = "SELECT * FROM ProfilePhotoDbModel WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId matches no rows here, so the result is an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfPhotoIndex = _cursor.getColumnIndexOrThrow("photoIndex");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      // The list is sized to the cursor's row count, so it does not need to grow while rows are
      // added.
      final List<ProfilePhotoDbModel> _result = new ArrayList<ProfilePhotoDbModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfilePhotoDbModel _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpPhotoIndex;
        _tmpPhotoIndex = _cursor.getString(_cursorIndexOfPhotoIndex);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        // The constructor does not take an id, so the generated id is read from the row and set
        // afterwards.
        _item = new ProfilePhotoDbModel(_tmpUserId,_tmpPhotoIndex,_tmpPhotoUrl);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on both the success path and the
      // failure path.
      _cursor.close();
      _statement.release();
    }
  }
}
