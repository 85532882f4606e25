/*
 * Stores and reads rows of the SQLite table `category` through a RoomDatabase. Writes go through
 * two adapters. Each adapter holds one SQL statement and binds a Category's id, name and render
 * properties into it. The render map is turned into a string by one shared DBConverters instance
 * on the way in, and back into a map on the way out. Each write runs inside its own transaction on
 * __db. Each read opens a cursor, maps rows by column name, and then closes the cursor and
 * releases the pooled query in a finally block.
 */
package pt.wm.timetoquiz.managers.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pt.wm.timetoquiz.managers.db.DBConverters;
import pt.wm.timetoquiz.managers.db.models.Category;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  private final EntityDeletionOrUpdateAdapter<Category> __updateAdapterOfCategory;

  // The same converter instance serves both adapters and both reads, so the string written for
  // renderProperties is parsed back by the same object that produced it.
  private final DBConverters __dBConverters = new DBConverters();

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Plain @Insert is OR ABORT: an id that already exists fails the statement, which rolls back
    // the whole list.
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `category` (`id`,`name`,`renderProperties`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        final String _tmp = __dBConverters.stringFromHashMap(value.getRenderProperties());
        stmt.bindString(3, _tmp);
      }
    };
    // The id is bound both as the new value and as the WHERE key, so an update keeps the row's id;
    // a category whose id has no row changes nothing and raises no error.
    this.__updateAdapterOfCategory = new EntityDeletionOrUpdateAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `category` SET `id` = ?,`name` = ?,`renderProperties` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        final String _tmp = __dBConverters.stringFromHashMap(value.getRenderProperties());
        stmt.bindString(3, _tmp);
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insertAll(final List<Category> categories) {
    // Room checks for a suspending transaction before this transaction opens, so a failed check
    // leaves nothing open to end.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Category> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each category runs its own UPDATE, but all of them share one transaction. If any UPDATE
      // throws, setTransactionSuccessful is skipped and endTransaction rolls back the ones already
      // done. An empty list commits an empty transaction.
      for (Category category : categories) __updateAdapterOfCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Category> getAll() {
    // Sorting uses SQLite's default binary collation, which is case-sensitive: "Zoo" comes before
    // "art".
    final String _sql = "SELECT * FROM category ORDER By name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag hands back the live cursor without copying it, and null means the query takes
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position, so a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRenderProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "renderProperties");
      // The row count sizes the list up front, so adding rows never grows it.
      final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Category _item;
        _item = new Category();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final HashMap<String, String> _tmpRenderProperties;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRenderProperties);
        // The stored string goes back through hashMapFromString, the inverse of the converter the
        // adapters used when writing.
        _tmpRenderProperties = __dBConverters.hashMapFromString(_tmp);
        _item.setRenderProperties(_tmpRenderProperties);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanup steps run even when mapping a row throws, so the cursor is closed and the
      // query object goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Category get(final long id) {
    final String _sql = "SELECT * FROM category WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument indexes start at 1, matching the single ? in the query.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRenderProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "renderProperties");
      final Category _result;
      // Only the first row is read; when no category has this id, the method returns null rather
      // than throwing.
      if(_cursor.moveToFirst()) {
        _result = new Category();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final HashMap<String, String> _tmpRenderProperties;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRenderProperties);
        _tmpRenderProperties = __dBConverters.hashMapFromString(_tmp);
        _result.setRenderProperties(_tmpRenderProperties);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // DBConverters is built here with its no-argument constructor, so no converter has to be
  // provided to the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
