package com.ixronix.coffee.data.database.dao;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixronix.coffee.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of MessageDao, using the same transaction and statement-release
 * pattern as the profile photo DAO. A single message is identified by its timestamp, as the loader
 * does.
 */
public class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMessageModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageModel;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfClearAllMessage;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSingle;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageModel = new EntityInsertionAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MessageModel`(`id`,`userId`,`name`,`profilePic`,`type`,`os`,`pushTopic`,`message`,`incomingOrOutgoing`,`status`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        __bindMessage(stmt, value);
      }
    };
    this.__deletionAdapterOfMessageModel = new EntityDeletionOrUpdateAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MessageModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMessageModel = new EntityDeletionOrUpdateAdapter<MessageModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id, so only models read back from the table (with setId) update
        // anything.
        return "UPDATE OR ABORT `MessageModel` SET `id` = ?,`userId` = ?,`name` = ?,`profilePic` = ?,`type` = ?,`os` = ?,`pushTopic` = ?,`message` = ?,`incomingOrOutgoing` = ?,`status` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageModel value) {
        __bindMessage(stmt, value);
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageModel";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageModel WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE MessageModel SET status = ? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE MessageModel SET message = ? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSingle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageModel WHERE userId = ? AND timestamp = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(MessageModel model) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<MessageModel> updatedList) {
    // The whole list is written in one transaction.
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageModel.handleMultiple(updatedList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MessageModel model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessageModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void clearAllMessage(String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllMessage.acquire();
    __db.beginTransaction();
    try {
      __bindString(_stmt, 1, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllMessage.release(_stmt);
    }
  }

  @Override
  public void updateStatus(int status, long timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, status);
      _stmt.bindLong(2, timestamp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateMessage(String message, long timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessage.acquire();
    __db.beginTransaction();
    try {
      __bindString(_stmt, 1, message);
      _stmt.bindLong(2, timestamp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessage.release(_stmt);
    }
  }

  @Override
  public void deleteSingle(String userId, long timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingle.acquire();
    __db.beginTransaction();
    try {
      __bindString(_stmt, 1, userId);
      _stmt.bindLong(2, timestamp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSingle.release(_stmt);
    }
  }

  @Override
  public List<MessageModel> messageHistory() {
    // SQLite fills the other columns of a MAX() group from the row holding the maximum, so each
    // partner's row is their newest message. Newest conversations come first.
    final String _sql = "SELECT *, MAX(timestamp) FROM MessageModel GROUP BY userId ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public List<MessageModel> findById(String userId) {
    final String _sql = "SELECT * FROM MessageModel WHERE userId = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, userId);
    return __query(_statement);
  }

  @Override
  public List<MessageModel> findByIdAndMessage(String userId, String searched) {
    final String _sql = "SELECT * FROM MessageModel WHERE userId = ? AND message LIKE '%' || ? || '%' ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, userId);
    __bindString(_statement, 2, searched);
    return __query(_statement);
  }

  @Override
  public List<MessageModel> getUnseenMessageCount(int status, int incomingOrOutgoing) {
    final String _sql = "SELECT * FROM MessageModel WHERE status = ? AND incomingOrOutgoing = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, status);
    _statement.bindLong(2, incomingOrOutgoing);
    return __query(_statement);
  }

  @Override
  public List<MessageModel> getUnseenReceivedMessages(String userId, int status, int incomingOrOutgoing) {
    return getMessageCount(userId, status, incomingOrOutgoing);
  }

  @Override
  public List<MessageModel> getMessageCount(String userId, int status, int incomingOrOutgoing) {
    final String _sql = "SELECT * FROM MessageModel WHERE userId = ? AND status = ? AND incomingOrOutgoing = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    __bindString(_statement, 1, userId);
    _statement.bindLong(2, status);
    _statement.bindLong(3, incomingOrOutgoing);
    return __query(_statement);
  }

  @Override
  public MessageModel getLastMessage(String userId) {
    final String _sql = "SELECT * FROM MessageModel WHERE userId = ? ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, userId);
    final List<MessageModel> _rows = __query(_statement);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  /**
   * Binds positions 1 to 11 in table column order. Null strings are stored as SQL NULL.
   */
  private static void __bindMessage(SupportSQLiteStatement stmt, MessageModel value) {
    stmt.bindLong(1, value.getId());
    __bindString(stmt, 2, value.getUserId());
    __bindString(stmt, 3, value.getName());
    __bindString(stmt, 4, value.getProfilePic());
    stmt.bindLong(5, value.getType());
    __bindString(stmt, 6, value.getOs());
    __bindString(stmt, 7, value.getPushTopic());
    __bindString(stmt, 8, value.getMessage());
    stmt.bindLong(9, value.getIncomingOrOutgoing());
    stmt.bindLong(10, value.getStatus());
    stmt.bindLong(11, value.getTimestamp());
  }

  private static void __bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }

  /**
   * Runs the bound query and releases it. The result is an ArrayList, which callers may cast to.
   */
  private ArrayList<MessageModel> __query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profilePic");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfPushTopic = _cursor.getColumnIndexOrThrow("pushTopic");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfIncomingOrOutgoing = _cursor.getColumnIndexOrThrow("incomingOrOutgoing");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final ArrayList<MessageModel> _result = new ArrayList<MessageModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageModel _item;
        _item = new MessageModel(
            _cursor.getString(_cursorIndexOfUserId),
            _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfProfilePic),
            _cursor.getInt(_cursorIndexOfType),
            _cursor.getString(_cursorIndexOfOs),
            _cursor.getString(_cursorIndexOfPushTopic),
            _cursor.getString(_cursorIndexOfMessage),
            _cursor.getInt(_cursorIndexOfIncomingOrOutgoing),
            _cursor.getInt(_cursorIndexOfStatus),
            _cursor.getLong(_cursorIndexOfTimestamp));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
