/*
 * Keeps user rows in the user table and reads one back by id. insert and update bind all sixteen
 * columns through the shared __bindUser, which turns the photo and custom avatar JSON objects and
 * the achievements list into strings with one DBConverters instance. getUser reverses those
 * conversions while rebuilding the User field by field. delete removes a row by id, and updateId
 * rewrites a row's key with a reusable shared statement. Every write runs in its own transaction
 * on the shared RoomDatabase, and every statement or query is released in finally.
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

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import pt.wm.timetoquiz.managers.db.DBConverters;
import pt.wm.timetoquiz.managers.db.models.User;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Holds the insert statement; its bind method delegates to __bindUser.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // One converter instance serves __bindUser on the way in and getUser on the way out.
  private final DBConverters __dBConverters = new DBConverters();

  // Holds the delete keyed on id alone.
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // Reusable statement that rewrites one row's key; acquire hands out the cached copy while it is
  // free.
  private final SharedSQLiteStatement __preparedStmtOfUpdateId;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Values are read through the getters, so authPicture is stored as its getter returns it
    // (https, with the Graph token added) and photo always carries "type" and "value".
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given, 0 included, because there is no nullif here as in the stats
        // tables; a user whose key clashes with a stored row replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `user` (`id`,`name`,`authType`,`authPicture`,`authId`,`email`,`goldBars`,`photo`,`premium`,`boughtVipPack`,`boughtStarterPack`,`language`,`country`,`customAvatar`,`status`,`achievements`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bindUser(stmt, value);
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so every other field of the passed User is ignored; a User whose
        // id matches no row deletes nothing.
        return "DELETE FROM `user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The SET list keeps the insert's column order, which is what lets __bindUser fill
        // parameters one to sixteen for both statements.
        return "UPDATE OR ABORT `user` SET `id` = ?,`name` = ?,`authType` = ?,`authPicture` = ?,`authId` = ?,`email` = ?,`goldBars` = ?,`photo` = ?,`premium` = ?,`boughtVipPack` = ?,`boughtStarterPack` = ?,`language` = ?,`country` = ?,`customAvatar` = ?,`status` = ?,`achievements` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bindUser(stmt, value);
        // The seventeenth parameter is the WHERE key. It repeats the id bound first.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfUpdateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new id fills the first placeholder and the old id the second: updateId(42, 7) turns
        // the row keyed 7 into one keyed 42 and does nothing if no row has key 7. Only this table
        // changes, so userId values stored in other tables keep the old id.
        final String _query = "UPDATE user SET id = (?) WHERE id = (?)";
        return _query;
      }
    };
  }

  // Binds the sixteen columns in table order; the insert and the update share it.
  private void __bindUser(SupportSQLiteStatement stmt, User value) {
    stmt.bindLong(1, value.getId());
    // Android's bindString rejects null, so the plain string getters bound in this method must
    // return non-null values.
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getAuthType());
    stmt.bindString(4, value.getAuthPicture());
    stmt.bindString(5, value.getAuthId());
    stmt.bindString(6, value.getEmail());
    stmt.bindLong(7, value.getGoldBars());
    // Photo and custom avatar both go through stringFromJSON; getUser reverses each with
    // jsonFromString.
    final String _tmp = __dBConverters.stringFromJSON(value.getPhoto());
    stmt.bindString(8, _tmp);
    stmt.bindString(9, value.getPremium());
    stmt.bindString(10, value.getBoughtVipPack());
    stmt.bindString(11, value.getBoughtStarterPack());
    stmt.bindString(12, value.getLanguage());
    stmt.bindString(13, value.getCountry());
    // A null customAvatar is stored as "{}" by the converter, so it reads back as an empty object.
    final String _tmp_1 = __dBConverters.stringFromJSON(value.getCustomAvatar());
    stmt.bindString(14, _tmp_1);
    stmt.bindString(15, value.getStatus());
    // Achievements use the same list-to-string converter as theme categories, and getUser turns
    // the text back with fromString.
    final String _tmp_2 = __dBConverters.stringFromList(value.getAchievements());
    stmt.bindString(16, _tmp_2);
  }

  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    // One transaction per user; an exception from the adapter skips setTransactionSuccessful, so
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT makes a constraint clash throw, which leaves the transaction unmarked and
      // rolled back.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateId(final long newId, final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound with both ids before the transaction opens and is released in
    // finally after it closes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateId.release(_stmt);
    }
  }

  @Override
  public User getUser(final long id) {
    final String _sql = "SELECT * FROM user WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name before the cursor moves, so a missing column throws even
      // when no user matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authType");
      final int _cursorIndexOfAuthPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "authPicture");
      final int _cursorIndexOfAuthId = CursorUtil.getColumnIndexOrThrow(_cursor, "authId");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfGoldBars = CursorUtil.getColumnIndexOrThrow(_cursor, "goldBars");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final int _cursorIndexOfBoughtVipPack = CursorUtil.getColumnIndexOrThrow(_cursor, "boughtVipPack");
      final int _cursorIndexOfBoughtStarterPack = CursorUtil.getColumnIndexOrThrow(_cursor, "boughtStarterPack");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCustomAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "customAvatar");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "achievements");
      final User _result;
      // Only the first row is read; with no row keyed by the given id the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthType;
        _tmpAuthType = _cursor.getString(_cursorIndexOfAuthType);
        _result.setAuthType(_tmpAuthType);
        final String _tmpAuthPicture;
        _tmpAuthPicture = _cursor.getString(_cursorIndexOfAuthPicture);
        _result.setAuthPicture(_tmpAuthPicture);
        final String _tmpAuthId;
        _tmpAuthId = _cursor.getString(_cursorIndexOfAuthId);
        _result.setAuthId(_tmpAuthId);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final long _tmpGoldBars;
        _tmpGoldBars = _cursor.getLong(_cursorIndexOfGoldBars);
        // Loading the stored balance is not a change of gold: the flagged app change makes the
        // setter skip the gold-history row it writes for every other assignment.
        _result.setAppChange(true);
        _result.setGoldBars(_tmpGoldBars);
        final JSONObject _tmpPhoto;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhoto);
        _tmpPhoto = __dBConverters.jsonFromString(_tmp);
        _result.setPhoto(_tmpPhoto);
        final String _tmpPremium;
        _tmpPremium = _cursor.getString(_cursorIndexOfPremium);
        _result.setPremium(_tmpPremium);
        final String _tmpBoughtVipPack;
        _tmpBoughtVipPack = _cursor.getString(_cursorIndexOfBoughtVipPack);
        _result.setBoughtVipPack(_tmpBoughtVipPack);
        final String _tmpBoughtStarterPack;
        _tmpBoughtStarterPack = _cursor.getString(_cursorIndexOfBoughtStarterPack);
        _result.setBoughtStarterPack(_tmpBoughtStarterPack);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _result.setCountry(_tmpCountry);
        final JSONObject _tmpCustomAvatar;
        final String _tmp_1;
        // customAvatar is the only column checked for SQL NULL before conversion, so
        // jsonFromString receives null for it, while photo is passed straight from getString.
        if (_cursor.isNull(_cursorIndexOfCustomAvatar)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCustomAvatar);
        }
        _tmpCustomAvatar = __dBConverters.jsonFromString(_tmp_1);
        _result.setCustomAvatar(_tmpCustomAvatar);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final List<Integer> _tmpAchievements;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAchievements);
        // Turns the stored achievements text back into the Integer list that __bindUser wrote
        // through stringFromList.
        _tmpAchievements = __dBConverters.fromString(_tmp_2);
        _result.setAchievements(_tmpAchievements);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list; this DAO converts through its own DBConverters field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
