/*
 * Persists rows of the `order` table. Inserts return the row id, deleteAll clears the table, and
 * login moves rows stored under userId -1 to a given user. Both reads run SELECT * and share
 * __readOrders for mapping rows by column name. Inserts run in their own transaction on __db. The
 * two fixed statements are compiled once, acquired per call, bound, run inside a transaction, and
 * released in finally.
 */
package pt.wm.timetoquiz.managers.db.dao;

import android.database.Cursor;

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

import pt.wm.timetoquiz.managers.db.models.Order;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl implements OrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfLogin;

  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE never fails on a duplicate id. Example: inserting an Order with id 5 while
    // row 5 exists deletes the old row and stores the new values under id 5. An Order with id 0
    // instead gets a fresh id through nullif.
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // "order" is an SQL keyword, so the table name is always quoted.
        return "INSERT OR REPLACE INTO `order` (`id`,`timestamp`,`userId`,`sku`,`orderId`,`token`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getUserId());
        stmt.bindString(4, value.getSku());
        stmt.bindString(5, value.getOrderId());
        stmt.bindString(6, value.getToken());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `order` WHERE 1 = 1";
        return _query;
      }
    };
    // The statement is built once and shared, so each login call binds its own user id before
    // running it.
    this.__preparedStmtOfLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with userId exactly -1 change; rows already holding another userId are left as
        // they are.
        final String _query = "UPDATE `order` SET userId = (?) WHERE userId = -1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Order order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row, which for id 0 is the id SQLite
      // assigned.
      long _result = __insertionAdapterOfOrder.insertAndReturnId(order);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement returns for
    // reuse even when the delete throws.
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
    // Binding happens before the transaction opens. Example: login(9) turns every -1 row into a
    // row with userId 9, and calling it again finds nothing left to change.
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
  public Order get(final long id) {
    final String _sql = "SELECT * FROM `order` WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The false flag hands back the live cursor without copying it, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Order> _rows = __readOrders(_cursor);
      final Order _result;
      // Only the first mapped row is used; no matching id gives null.
      if(!_rows.isEmpty()) {
        _result = _rows.get(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Order> getOrders() {
    // Rows with equal timestamps come back in no defined order.
    final String _sql = "SELECT * FROM `order` ORDER By timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOrders(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Both queries are SELECT * FROM `order`, so their rows are read the same way.
  private List<Order> __readOrders(final Cursor _cursor) {
    // Columns are found by name, so a missing column throws before any row is read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
    final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
    final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
    // The row count sizes the list up front.
    final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Order _item;
      _item = new Order();
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      _item.setId(_tmpId);
      final long _tmpTimestamp;
      _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      _item.setTimestamp(_tmpTimestamp);
      final long _tmpUserId;
      _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
      _item.setUserId(_tmpUserId);
      final String _tmpSku;
      _tmpSku = _cursor.getString(_cursorIndexOfSku);
      _item.setSku(_tmpSku);
      final String _tmpOrderId;
      _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
      _item.setOrderId(_tmpOrderId);
      final String _tmpToken;
      _tmpToken = _cursor.getString(_cursorIndexOfToken);
      _item.setToken(_tmpToken);
      _result.add(_item);
    }
    return _result;
  }

  // The order columns are all longs or strings, so this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
