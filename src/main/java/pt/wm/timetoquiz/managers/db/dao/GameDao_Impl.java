/*
 * Persists rows of the `game` table and reads them back ordered by timestamp. Inserts and updates
 * go through entity adapters that bind all six Game columns. deleteAll and login use fixed
 * statements that are compiled once and shared; each call acquires the statement and releases it
 * in a finally block. login rewrites every row whose userId is -1 to the given user id. Each write
 * runs in its own transaction on __db, and the read maps each row by column name into a new Game.
 */
package pt.wm.timetoquiz.managers.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.wm.timetoquiz.managers.db.models.Game;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GameDao_Impl implements GameDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Game> __insertionAdapterOfGame;

  private final EntityDeletionOrUpdateAdapter<Game> __updateAdapterOfGame;

  // This statement is compiled once and handed out per call by acquire; every acquire must be
  // matched by a release, which the finally blocks ensure.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfLogin;

  public GameDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Plain @Insert is OR ABORT; id 0 becomes NULL through nullif, so SQLite assigns the next id,
    // which insert() hands back.
    this.__insertionAdapterOfGame = new EntityInsertionAdapter<Game>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `game` (`id`,`timestamp`,`token`,`userId`,`data`,`status`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Game value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindString(3, value.getToken());
        stmt.bindLong(4, value.getUserId());
        stmt.bindString(5, value.getData());
        stmt.bindString(6, value.getStatus());
      }
    };
    this.__updateAdapterOfGame = new EntityDeletionOrUpdateAdapter<Game>(__db) {
      @Override
      public String createQuery() {
        // The id fills both SET and WHERE, so the row keeps its id. OR ABORT makes a constraint
        // violation fail the statement, and the exception then skips setTransactionSuccessful.
        return "UPDATE OR ABORT `game` SET `id` = ?,`timestamp` = ?,`token` = ?,`userId` = ?,`data` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Game value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindString(3, value.getToken());
        stmt.bindLong(4, value.getUserId());
        stmt.bindString(5, value.getData());
        stmt.bindString(6, value.getStatus());
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The condition 1 = 1 holds for every row, so the whole table is emptied.
        final String _query = "DELETE FROM game WHERE 1 = 1";
        return _query;
      }
    };
    this.__preparedStmtOfLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose userId is exactly -1 change; rows already holding any other userId keep
        // it.
        final String _query = "UPDATE game SET userId = (?) WHERE userId = -1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Game game) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, which for a Game with id 0 is the id SQLite assigned. A
      // nonzero id that already exists aborts with an exception, and nothing is stored.
      long _result = __insertionAdapterOfGame.insertAndReturnId(game);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Game game) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is ignored, so updating a game whose id has no row
      // passes silently.
      __updateAdapterOfGame.handle(game);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released after it ends, so it
    // returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void login(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfLogin.acquire();
    int _argIndex = 1;
    // The shared statement is reused, so each call binds its own value before running it. Example:
    // with three rows at userId -1, login(42) sets all three to 42. A later login(7) finds no -1
    // rows and changes nothing.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfLogin.release(_stmt);
    }
  }

  @Override
  public List<Game> getAll() {
    // Rows with equal timestamps come back in no defined order.
    final String _sql = "SELECT * FROM game ORDER By timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The row count sizes the list up front.
      final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Game _item;
        _item = new Game();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every Game column is a long or a string, so this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
