/*
 * Opens the SQLite database that holds categories and themes, and hands out its two DAOs.
 * createOpenHelper gives RoomOpenHelper a delegate that creates or drops both tables, then lets
 * the configuration's factory build the helper. Each DAO is made on its first request, and that
 * same one is returned afterwards.
 */
package pt.wm.timetoquiz.managers.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import pt.wm.timetoquiz.managers.db.dao.CategoryDao;
import pt.wm.timetoquiz.managers.db.dao.CategoryDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.ThemeDao;
import pt.wm.timetoquiz.managers.db.dao.ThemeDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DB_Impl extends DB {
  // Volatile so that a DAO written inside the lock is seen fully built by a thread that reads it
  // outside the lock.
  private volatile CategoryDao _categoryDao;

  private volatile ThemeDao _themeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is this database's schema version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the entity fields in order; renderProperties and categories are stored as
        // the TEXT that DBConverters writes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `renderProperties` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `theme` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `categories` TEXT NOT NULL, `renderProperties` TEXT NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Neither table refers to the other, so the drops can run in either order.
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `theme`");
      }
    });
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, _openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public CategoryDao categoryDao() {
    // First check runs without the lock: once the DAO exists, callers get it with no locking.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        // Checked again under the lock: if two threads both found null, the second finds the first
        // one's DAO here and returns it, so only one is ever made.
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public ThemeDao themeDao() {
    if (_themeDao != null) {
      return _themeDao;
    } else {
      synchronized(this) {
        if(_themeDao == null) {
          _themeDao = new ThemeDao_Impl(this);
        }
        return _themeDao;
      }
    }
  }
}
