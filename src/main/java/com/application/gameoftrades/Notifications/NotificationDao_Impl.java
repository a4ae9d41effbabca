/*
 * Implements NotificationDao on a Room database using SQL over notification_table. An insert binds
 * every field by position, writes NULL for absent values, and stores the seen flag as 1 or 0; a
 * delete matches on id only. Each write runs in its own transaction, and the bulk clear and
 * mark-all statements are compiled once and borrowed for each call. The read returns LiveData that
 * reruns the query whenever the table changes and rebuilds every row into a new Pojo_Notification.
 */
package com.application.gameoftrades.Notifications;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // Every statement below runs on this database, and each adapter and shared statement is tied to
  // it when built.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Pojo_Notification> __insertionAdapterOfPojo_Notification;

  private final EntityDeletionOrUpdateAdapter<Pojo_Notification> __deletionAdapterOfPojo_Notification;

  // A SharedSQLiteStatement reuses one compiled statement, so every acquire needs a matching
  // release, as the finally blocks below do.
  private final SharedSQLiteStatement __preparedStmtOfClearAllNotifications;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsSeen;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPojo_Notification = new EntityInsertionAdapter<Pojo_Notification>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, any constraint violation throws and undoes this insert instead of
        // replacing the existing row.
        return "INSERT OR ABORT INTO `notification_table` (`id`,`title`,`message`,`smallIcon`,`largeIcon`,`type`,`subType`,`timestamp`,`is_seen`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pojo_Notification value) {
        // Parameter indexes 1 to 9 follow the column list in the query, so changing the order on
        // either side means changing it on the other too.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        if (value.getSmallIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSmallIcon());
        }
        if (value.getLargeIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLargeIcon());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSubType());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTimestamp());
        }
        // The seen flag is stored as an integer: true becomes 1, false becomes 0, and null stays
        // NULL.
        final Integer _tmp;
        if (value.getSeen() == null) {
          _tmp = null;
        } else {
          _tmp = value.getSeen() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
      }
    };
    this.__deletionAdapterOfPojo_Notification = new EntityDeletionOrUpdateAdapter<Pojo_Notification>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the object's other fields don't matter; an absent id changes no
        // rows and throws nothing.
        return "DELETE FROM `notification_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pojo_Notification value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClearAllNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row is removed.
        final String _query = "DELETE FROM notification_table ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllAsSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row becomes seen, including rows whose flag was NULL.
        final String _query = "UPDATE notification_table SET is_seen = 1";
        return _query;
      }
    };
  }

  @Override
  public void insertNotification(Pojo_Notification notification) {
    // Room also rejects these blocking transaction calls on the main thread unless main-thread
    // queries are allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPojo_Notification.insert(notification);
      // The transaction is marked successful only after the insert returns; if the insert throws,
      // endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotification(Pojo_Notification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPojo_Notification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAllNotifications() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllNotifications.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the pool after the transaction ends, even on failure, so the
      // next call can reuse it.
      __preparedStmtOfClearAllNotifications.release(_stmt);
    }
  }

  @Override
  public void markAllAsSeen() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllAsSeen.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllAsSeen.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Pojo_Notification>> getAllNotifications() {
    // Newest first; rows with a NULL timestamp come last, because SQLite sorts NULL below every
    // value.
    final String _sql = "SELECT * FROM notification_table ORDER BY timestamp DESC";
    // This query object lives as long as the LiveData and is released in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only notification_table, with no transaction around the read; any change to the
    // table reruns call() while observers are active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"notification_table"}, false, new Callable<List<Pojo_Notification>>() {
      @Override
      public List<Pojo_Notification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * doesn't matter, and a
          // missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSmallIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIcon");
          final int _cursorIndexOfLargeIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIcon");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
          // An empty table gives an empty list, never null.
          final List<Pojo_Notification> _result = new ArrayList<Pojo_Notification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Pojo_Notification _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final String _tmpSmallIcon;
            _tmpSmallIcon = _cursor.getString(_cursorIndexOfSmallIcon);
            final String _tmpLargeIcon;
            _tmpLargeIcon = _cursor.getString(_cursorIndexOfLargeIcon);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpSubType;
            _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Boolean _tmpSeen;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSeen)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSeen);
            }
            // Any nonzero integer reads back as true, and NULL stays null.
            _tmpSeen = _tmp == null ? null : _tmp != 0;
            _item = new Pojo_Notification(_tmpId,_tmpTitle,_tmpMessage,_tmpSmallIcon,_tmpLargeIcon,_tmpType,_tmpSubType,_tmpTimestamp,_tmpSeen);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so the cursor is released even if building a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
