/*
 * Keeps reactions between an acting user and a target user in Room. The constructor builds an
 * insertion adapter and a shared UPDATE statement once and reuses them. Inserts and updates each
 * run in their own transaction, and the finally block rolls back any that fail. `getAll` maps
 * every row to a `ReactionDbModel`. `exists` counts how many rows for a user pair hold either of
 * two reaction types.
 */
package com.ixronix.coffee.data.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixronix.coffee.model.ReactionDbModel;

import java.util.ArrayList;
import java.util.List;

public class ReactionDao_Impl implements ReactionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReactionDbModel;

  /**
   * The statement shared by `updateStatus`; each call acquires it and releases it when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  public ReactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReactionDbModel = new EntityInsertionAdapter<ReactionDbModel>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through `nullif`. OR ABORT fails the insert on a constraint
        // violation.
        return "INSERT OR ABORT INTO `ReactionDbModel`(`id`,`actionUserId`,`targetUserId`,`reactionType`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReactionDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getActionUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActionUserId());
        }
        if (value.getTargetUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetUserId());
        }
        // reactionType and timestamp are primitives, so they are bound directly with no null
        // check.
        stmt.bindLong(4, value.getReactionType());
        stmt.bindLong(5, value.getTimestamp());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The `status` argument is written into reactionType for every row matching the pair, not
        // only the newest row.
        final String _query = "UPDATE ReactionDbModel SET reactionType = ? WHERE actionUserId = ? AND targetUserId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ReactionDbModel reactionDbModel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReactionDbModel.insert(reactionDbModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(String actionUserId, String targetUserId, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Arguments are bound in placeholder order: status first, then actionUserId, then
      // targetUserId.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      // A null user id is bound as NULL. `= NULL` never matches, so no rows are updated.
      if (actionUserId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, actionUserId);
      }
      _argIndex = 3;
      if (targetUserId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, targetUserId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the statement in finally returns it for reuse even if the update throws.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public List<ReactionDbModel> getAll() {
    final String _sql = "SELECT * FROM ReactionDbModel";
    // The query takes no arguments, so it is acquired with 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfActionUserId = _cursor.getColumnIndexOrThrow("actionUserId");
      final int _cursorIndexOfTargetUserId = _cursor.getColumnIndexOrThrow("targetUserId");
      final int _cursorIndexOfReactionType = _cursor.getColumnIndexOrThrow("reactionType");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<ReactionDbModel> _result = new ArrayList<ReactionDbModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReactionDbModel _item;
        final String _tmpActionUserId;
        _tmpActionUserId = _cursor.getString(_cursorIndexOfActionUserId);
        final String _tmpTargetUserId;
        _tmpTargetUserId = _cursor.getString(_cursorIndexOfTargetUserId);
        final int _tmpReactionType;
        _tmpReactionType = _cursor.getInt(_cursorIndexOfReactionType);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // The id is not a constructor argument, so it is read from the row and set afterwards.
        _item = new ReactionDbModel(_tmpActionUserId,_tmpTargetUserId,_tmpReactionType,_tmpTimestamp);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int exists(String actionUserId, String targetUserId, int firstType, int secondType) {
    // COUNT always produces exactly one row, so LIMIT 1 does not cap the value. For example, three
    // rows with a matching pair and type give 3, not 1.
    final String _sql = "SELECT COUNT(actionUserId) FROM ReactionDbModel WHERE (actionUserId = ? AND targetUserId = ?) AND (reactionType = ? OR reactionType = ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (actionUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actionUserId);
    }
    _argIndex = 2;
    if (targetUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetUserId);
    }
    _argIndex = 3;
    // Both types are tested with OR. Passing the same value twice checks for a single type.
    _statement.bindLong(_argIndex, firstType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, secondType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An empty cursor falls back to 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
