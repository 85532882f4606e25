/*
 * Reads and writes the theme table through one RoomDatabase. insertAll and updateAll handle a
 * whole list inside a single transaction. getAll, get and themesForCategory each run a SELECT *
 * query and pass the cursor to __readThemes. One DBConverters instance turns the categories list
 * and the renderProperties map into strings when rows are bound, and back into objects when rows
 * are read. Every read borrows a pooled RoomSQLiteQuery and closes its cursor and releases the
 * query in finally, so a failing read still returns both.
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
import pt.wm.timetoquiz.managers.db.models.Theme;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemeDao_Impl implements ThemeDao {
  // Database that every statement, transaction and query in this class runs against; both adapters
  // are built on it too.
  private final RoomDatabase __db;

  // Holds the insert statement and how a Theme fills its four parameters; insertAll reuses it for
  // each element of the list.
  private final EntityInsertionAdapter<Theme> __insertionAdapterOfTheme;

  // Holds the update keyed on id; a Theme whose id matches no row changes nothing and raises no
  // error.
  private final EntityDeletionOrUpdateAdapter<Theme> __updateAdapterOfTheme;

  // A single converter serves both directions: list and map to string in the adapters' bind
  // methods, and string back to list and map in __readThemes.
  private final DBConverters __dBConverters = new DBConverters();

  public ThemeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTheme = new EntityInsertionAdapter<Theme>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a constraint, such as a repeated key, throw; inside
        // insertAll that exception skips setTransactionSuccessful, so rows already inserted in the
        // same batch are rolled back as well.
        return "INSERT OR ABORT INTO `theme` (`id`,`name`,`categories`,`renderProperties`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Theme value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        // categories is stored as "1,2,3", the format the LIKE patterns of themesForCategory match.
        final String _tmp = __dBConverters.stringFromList(value.getCategories());
        stmt.bindString(3, _tmp);
        final String _tmp_1 = __dBConverters.stringFromHashMap(value.getRenderProperties());
        stmt.bindString(4, _tmp_1);
      }
    };
    this.__updateAdapterOfTheme = new EntityDeletionOrUpdateAdapter<Theme>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, in SET as the first parameter and as the WHERE key in the fifth;
        // both get the same value, so this statement never changes a row's key.
        return "UPDATE OR ABORT `theme` SET `id` = ?,`name` = ?,`categories` = ?,`renderProperties` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Theme value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        final String _tmp = __dBConverters.stringFromList(value.getCategories());
        stmt.bindString(3, _tmp);
        final String _tmp_1 = __dBConverters.stringFromHashMap(value.getRenderProperties());
        stmt.bindString(4, _tmp_1);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insertAll(final List<Theme> themes) {
    // Room's check against blocking calls from a suspending transaction runs before any
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTheme.insert(themes);
      // Reached only when every insert succeeded; endTransaction in finally commits when this flag
      // is set and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Theme> themes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Theme gets its own statement execution, but all share the one transaction, so a
      // failure on any element undoes the earlier ones. An empty list opens and commits an empty
      // transaction.
      for (Theme theme : themes) __updateAdapterOfTheme.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Theme> getAll() {
    final String _sql = "SELECT * FROM theme ORDER By name ASC";
    // The pooled query is acquired with zero argument slots because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor and null passes no cancellation signal, so this
    // live cursor has to be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readThemes(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Theme get(final long id) {
    // Every matching row is read through __readThemes and only the first is kept; with no match
    // the method returns null.
    final String _sql = "SELECT * FROM theme WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Theme> _rows = __readThemes(_cursor);
      final Theme _result;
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
  public List<Theme> themesForCategory(final long categoryId) {
    // Each :categoryId in the query is its own parameter, so the one value is bound four times.
    final String _sql = "SELECT * FROM theme WHERE categories = (?) OR categories LIKE '%,' || ? || ',%' OR categories LIKE '' || ? || ',%' OR categories LIKE '%,' || ? || ''";
    // Worked case: for a stored value "1,12,3" and categoryId 12, only the '%,' || 12 || ',%'
    // pattern matches, while categoryId 2 matches none of the four, so a number is never found
    // inside a longer one. The plain equality covers a single-entry list, and the last two
    // patterns cover the first and last entries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readThemes(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every query here is SELECT * FROM theme, so the rows are read the same way for all of them.
  private List<Theme> __readThemes(final Cursor _cursor) {
    // Column positions are looked up by name once per cursor, so the table's column order does not
    // matter, and a missing column throws before any Theme is built.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
    final int _cursorIndexOfRenderProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "renderProperties");
    // Presized from the row count; an empty cursor yields an empty list, never null.
    final List<Theme> _result = new ArrayList<Theme>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Theme _item;
      _item = new Theme();
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      _item.setId(_tmpId);
      final String _tmpName;
      _tmpName = _cursor.getString(_cursorIndexOfName);
      _item.setName(_tmpName);
      final List<Integer> _tmpCategories;
      final String _tmp;
      _tmp = _cursor.getString(_cursorIndexOfCategories);
      _tmpCategories = __dBConverters.fromString(_tmp);
      _item.setCategories(_tmpCategories);
      final HashMap<String, String> _tmpRenderProperties;
      final String _tmp_1;
      _tmp_1 = _cursor.getString(_cursorIndexOfRenderProperties);
      _tmpRenderProperties = __dBConverters.hashMapFromString(_tmp_1);
      _item.setRenderProperties(_tmpRenderProperties);
      _result.add(_item);
    }
    return _result;
  }

  // Returns an empty list; the conversions this DAO needs come from its own DBConverters field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
