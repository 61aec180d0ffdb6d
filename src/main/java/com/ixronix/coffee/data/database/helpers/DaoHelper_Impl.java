/*
 * Defines a Room database with five tables: MessageModel, UserPrivacyModel, UserDbModel,
 * ProfilePhotoDbModel and ReactionDbModel. createOpenHelper wraps a RoomOpenHelper whose delegate
 * creates, drops and checks these tables at schema version 5, then passes it to the helper factory
 * from the configuration. When the file opens, the delegate stores the database and starts the
 * invalidation tracker, whose table list from createInvalidationTracker must name the same tables.
 * clearAllTables empties all five tables in one transaction and then compacts the file. Each DAO
 * getter builds its implementation on first call and returns that same instance afterwards.
 */
package com.ixronix.coffee.data.database.helpers;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ixronix.coffee.data.database.dao.MessageDao;
import com.ixronix.coffee.data.database.dao.MessageDao_Impl;
import com.ixronix.coffee.data.database.dao.ProfilePhotoDao;
import com.ixronix.coffee.data.database.dao.ProfilePhotoDao_Impl;
import com.ixronix.coffee.data.database.dao.ReactionDao;
import com.ixronix.coffee.data.database.dao.ReactionDao_Impl;
import com.ixronix.coffee.data.database.dao.UserDao;
import com.ixronix.coffee.data.database.dao.UserDao_Impl;
import com.ixronix.coffee.data.database.dao.UserPrivacyDao;
import com.ixronix.coffee.data.database.dao.UserPrivacyDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Every DAO this class returns is built with this instance, so all of them share the one open
 * helper and invalidation tracker.
 */
@SuppressWarnings("unchecked")
public class DaoHelper_Impl extends DaoHelper {
  /**
   * Each DAO field is written once under the lock and read without it; volatile ensures a thread
   * on the unlocked fast path sees a fully constructed instance or null.
   */
  private volatile MessageDao _messageDao;

  private volatile UserPrivacyDao _userPrivacyDao;

  private volatile UserDao _userDao;

  private volatile ProfilePhotoDao _profilePhotoDao;

  private volatile ReactionDao _reactionDao;

  /**
   * RoomOpenHelper compares the file's stored version and identity row with the values given here,
   * then decides whether to create tables, run migrations or validate.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version that the delegate's tables describe; the two strings after the
    // delegate are the identity hash and the legacy hash that RoomOpenHelper accepts for the
    // stored row.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs on a new file, or after dropAllTables, and IF NOT EXISTS leaves any existing table
        // as it is. With AUTOINCREMENT on each id, SQLite never reuses the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT, `profilePic` TEXT, `type` INTEGER NOT NULL, `os` TEXT, `pushTopic` TEXT, `message` TEXT, `incomingOrOutgoing` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserPrivacyModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT, `profilePic` TEXT, `status` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDbModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT, `phone` TEXT, `phoneLocal` TEXT, `email` TEXT, `profilePic` TEXT, `gender` TEXT, `age` TEXT, `birthDate` TEXT, `visibility` TEXT, `address` TEXT, `country` TEXT, `latitude` TEXT, `longitude` TEXT, `aboutMe` TEXT, `jobTitle` TEXT, `company` TEXT, `school` TEXT, `showAge` TEXT, `showMyDistance` TEXT, `userType` TEXT, `osName` TEXT, `messageKey` TEXT, `distance` TEXT, `entryType` INTEGER NOT NULL, `reaction` INTEGER NOT NULL, `lastActive` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProfilePhotoDbModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `photoIndex` TEXT, `photoUrl` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReactionDbModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actionUserId` TEXT, `targetUserId` TEXT, `reactionType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        // The master row is written last, so a later open finds the same hash that the constructor
        // was given; INSERT OR REPLACE with a fixed id keeps a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"02090c26891ca090e0edebf432b954e2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables and keeps room_master_table, whose row createAllTables
        // then overwrites when the schema is rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `MessageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `UserPrivacyModel`");
        _db.execSQL("DROP TABLE IF EXISTS `UserDbModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ProfilePhotoDbModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ReactionDbModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file; mCallbacks is null when no callbacks were
        // registered, so the check avoids a NullPointerException.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker started before user callbacks run, so any query a
        // callback makes in onOpen already has a working database and tracker.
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
        // Checks each table in turn and stops at the first mismatch. Each Column takes a name, a
        // declared type, a not-null flag and a primary key position, where 1 marks id as the first
        // key column and 0 marks a column outside the key. The map capacity equals the column
        // count, 11 here.
        final HashMap<String, TableInfo.Column> _columnsMessageModel = new HashMap<String, TableInfo.Column>(11);
        _columnsMessageModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessageModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsMessageModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMessageModel.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsMessageModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsMessageModel.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsMessageModel.put("pushTopic", new TableInfo.Column("pushTopic", "TEXT", false, 0));
        _columnsMessageModel.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsMessageModel.put("incomingOrOutgoing", new TableInfo.Column("incomingOrOutgoing", "INTEGER", true, 0));
        _columnsMessageModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMessageModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // The empty sets state that this table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageModel = new TableInfo("MessageModel", _columnsMessageModel, _foreignKeysMessageModel, _indicesMessageModel);
        // TableInfo.read builds the same description from the live table, and equals compares the
        // two. For example, a UserDbModel without lastActive would show 27 columns against the 28
        // expected and throw here.
        final TableInfo _existingMessageModel = TableInfo.read(_db, "MessageModel");
        if (! _infoMessageModel.equals(_existingMessageModel)) {
          // The message prints the expected and the found description, so the differing column can
          // be read straight from the exception.
          throw new IllegalStateException("Migration didn't properly handle MessageModel(com.ixronix.coffee.model.MessageModel).\n"
                  + " Expected:\n" + _infoMessageModel + "\n"
                  + " Found:\n" + _existingMessageModel);
        }
        final HashMap<String, TableInfo.Column> _columnsUserPrivacyModel = new HashMap<String, TableInfo.Column>(5);
        _columnsUserPrivacyModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserPrivacyModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsUserPrivacyModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserPrivacyModel.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsUserPrivacyModel.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPrivacyModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserPrivacyModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserPrivacyModel = new TableInfo("UserPrivacyModel", _columnsUserPrivacyModel, _foreignKeysUserPrivacyModel, _indicesUserPrivacyModel);
        final TableInfo _existingUserPrivacyModel = TableInfo.read(_db, "UserPrivacyModel");
        if (! _infoUserPrivacyModel.equals(_existingUserPrivacyModel)) {
          throw new IllegalStateException("Migration didn't properly handle UserPrivacyModel(com.ixronix.coffee.model.UserPrivacyModel).\n"
                  + " Expected:\n" + _infoUserPrivacyModel + "\n"
                  + " Found:\n" + _existingUserPrivacyModel);
        }
        // Capacity 28 is the number of columns put below, ending with lastActive.
        final HashMap<String, TableInfo.Column> _columnsUserDbModel = new HashMap<String, TableInfo.Column>(28);
        _columnsUserDbModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserDbModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsUserDbModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserDbModel.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserDbModel.put("phoneLocal", new TableInfo.Column("phoneLocal", "TEXT", false, 0));
        _columnsUserDbModel.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUserDbModel.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsUserDbModel.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsUserDbModel.put("age", new TableInfo.Column("age", "TEXT", false, 0));
        _columnsUserDbModel.put("birthDate", new TableInfo.Column("birthDate", "TEXT", false, 0));
        _columnsUserDbModel.put("visibility", new TableInfo.Column("visibility", "TEXT", false, 0));
        _columnsUserDbModel.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsUserDbModel.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsUserDbModel.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsUserDbModel.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsUserDbModel.put("aboutMe", new TableInfo.Column("aboutMe", "TEXT", false, 0));
        _columnsUserDbModel.put("jobTitle", new TableInfo.Column("jobTitle", "TEXT", false, 0));
        _columnsUserDbModel.put("company", new TableInfo.Column("company", "TEXT", false, 0));
        _columnsUserDbModel.put("school", new TableInfo.Column("school", "TEXT", false, 0));
        _columnsUserDbModel.put("showAge", new TableInfo.Column("showAge", "TEXT", false, 0));
        _columnsUserDbModel.put("showMyDistance", new TableInfo.Column("showMyDistance", "TEXT", false, 0));
        _columnsUserDbModel.put("userType", new TableInfo.Column("userType", "TEXT", false, 0));
        _columnsUserDbModel.put("osName", new TableInfo.Column("osName", "TEXT", false, 0));
        _columnsUserDbModel.put("messageKey", new TableInfo.Column("messageKey", "TEXT", false, 0));
        _columnsUserDbModel.put("distance", new TableInfo.Column("distance", "TEXT", false, 0));
        _columnsUserDbModel.put("entryType", new TableInfo.Column("entryType", "INTEGER", true, 0));
        _columnsUserDbModel.put("reaction", new TableInfo.Column("reaction", "INTEGER", true, 0));
        // On an upgraded file, this column exists only after the 4→5 migration has added it.
        _columnsUserDbModel.put("lastActive", new TableInfo.Column("lastActive", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDbModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDbModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDbModel = new TableInfo("UserDbModel", _columnsUserDbModel, _foreignKeysUserDbModel, _indicesUserDbModel);
        final TableInfo _existingUserDbModel = TableInfo.read(_db, "UserDbModel");
        if (! _infoUserDbModel.equals(_existingUserDbModel)) {
          throw new IllegalStateException("Migration didn't properly handle UserDbModel(com.ixronix.coffee.model.UserDbModel).\n"
                  + " Expected:\n" + _infoUserDbModel + "\n"
                  + " Found:\n" + _existingUserDbModel);
        }
        final HashMap<String, TableInfo.Column> _columnsProfilePhotoDbModel = new HashMap<String, TableInfo.Column>(4);
        _columnsProfilePhotoDbModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProfilePhotoDbModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsProfilePhotoDbModel.put("photoIndex", new TableInfo.Column("photoIndex", "TEXT", false, 0));
        _columnsProfilePhotoDbModel.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfilePhotoDbModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfilePhotoDbModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfilePhotoDbModel = new TableInfo("ProfilePhotoDbModel", _columnsProfilePhotoDbModel, _foreignKeysProfilePhotoDbModel, _indicesProfilePhotoDbModel);
        final TableInfo _existingProfilePhotoDbModel = TableInfo.read(_db, "ProfilePhotoDbModel");
        if (! _infoProfilePhotoDbModel.equals(_existingProfilePhotoDbModel)) {
          throw new IllegalStateException("Migration didn't properly handle ProfilePhotoDbModel(com.ixronix.coffee.model.ProfilePhotoDbModel).\n"
                  + " Expected:\n" + _infoProfilePhotoDbModel + "\n"
                  + " Found:\n" + _existingProfilePhotoDbModel);
        }
        final HashMap<String, TableInfo.Column> _columnsReactionDbModel = new HashMap<String, TableInfo.Column>(5);
        _columnsReactionDbModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReactionDbModel.put("actionUserId", new TableInfo.Column("actionUserId", "TEXT", false, 0));
        _columnsReactionDbModel.put("targetUserId", new TableInfo.Column("targetUserId", "TEXT", false, 0));
        _columnsReactionDbModel.put("reactionType", new TableInfo.Column("reactionType", "INTEGER", true, 0));
        _columnsReactionDbModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReactionDbModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReactionDbModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReactionDbModel = new TableInfo("ReactionDbModel", _columnsReactionDbModel, _foreignKeysReactionDbModel, _indicesReactionDbModel);
        final TableInfo _existingReactionDbModel = TableInfo.read(_db, "ReactionDbModel");
        if (! _infoReactionDbModel.equals(_existingReactionDbModel)) {
          throw new IllegalStateException("Migration didn't properly handle ReactionDbModel(com.ixronix.coffee.model.ReactionDbModel).\n"
                  + " Expected:\n" + _infoReactionDbModel + "\n"
                  + " Found:\n" + _existingReactionDbModel);
        }
      }
    }, "02090c26891ca090e0edebf432b954e2", "255ee30b0c1885d36c5976965e3d2664");
    // The file name and the open callback come from the configuration, so the factory opens the
    // named file with the version and identity checks above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the table names that queries use; a write to a table left out here
    // would not notify observers.
    return new InvalidationTracker(this, "MessageModel","UserPrivacyModel","UserDbModel","ProfilePhotoDbModel","ReactionDbModel");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block on disk I/O, so calling this on the main thread is refused.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using one transaction means either all five tables are emptied or, if a delete throws,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessageModel`");
      _db.execSQL("DELETE FROM `UserPrivacyModel`");
      _db.execSQL("DELETE FROM `UserDbModel`");
      _db.execSQL("DELETE FROM `ProfilePhotoDbModel`");
      _db.execSQL("DELETE FROM `ReactionDbModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full checkpoint copies the write-ahead log back into the main file first, so the VACUUM
      // that follows also reclaims pages freed by the deletes.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    // Double-checked locking: the first read avoids the lock once the DAO exists, and the second
    // read under the lock stops two threads from each building one. The other four getters follow
    // the same pattern.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public UserPrivacyDao getUserPrivacyDao() {
    if (_userPrivacyDao != null) {
      return _userPrivacyDao;
    } else {
      synchronized(this) {
        if(_userPrivacyDao == null) {
          _userPrivacyDao = new UserPrivacyDao_Impl(this);
        }
        return _userPrivacyDao;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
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

  @Override
  public ProfilePhotoDao getProfilePhotoDao() {
    if (_profilePhotoDao != null) {
      return _profilePhotoDao;
    } else {
      synchronized(this) {
        if(_profilePhotoDao == null) {
          _profilePhotoDao = new ProfilePhotoDao_Impl(this);
        }
        return _profilePhotoDao;
      }
    }
  }

  @Override
  public ReactionDao getReactionDao() {
    if (_reactionDao != null) {
      return _reactionDao;
    } else {
      synchronized(this) {
        if(_reactionDao == null) {
          _reactionDao = new ReactionDao_Impl(this);
        }
        return _reactionDao;
      }
    }
  }
}
