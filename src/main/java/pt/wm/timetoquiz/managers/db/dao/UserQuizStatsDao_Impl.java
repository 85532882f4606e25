/*
 * Keeps per-user quiz statistics, including best scores, in the userQuizStats table. insert and
 * update each write one row in their own transaction. getStat returns the first row for a user and
 * quiz, or null. deleteAll clears the table and login reassigns rows held under userId -1. The
 * delete and login statements are SharedSQLiteStatement objects acquired before their transaction
 * and released in finally, while the read borrows a pooled RoomSQLiteQuery with two argument
 * slots.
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

import pt.wm.timetoquiz.managers.db.models.UserQuizStats;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserQuizStatsDao_Impl implements UserQuizStatsDao {
  // Database that the adapters, the shared statements and getStat's query all run against.
  private final RoomDatabase __db;

  // Holds the insert statement and the binding of all nine columns for insert.
  private final EntityInsertionAdapter<UserQuizStats> __insertionAdapterOfUserQuizStats;

  // Holds the update keyed on id, applied by update.
  private final EntityDeletionOrUpdateAdapter<UserQuizStats> __updateAdapterOfUserQuizStats;

  // Keeps one compiled statement for deleteAll; acquire builds a separate one only while the
  // cached copy is in use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement behind login, with the target user as its only parameter.
  private final SharedSQLiteStatement __preparedStmtOfLogin;

  public UserQuizStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserQuizStats = new EntityInsertionAdapter<UserQuizStats>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved stat is inserted without its own key
        // value, while a stored id such as 9 is written as 9 and OR REPLACE drops any row it
        // clashes with before inserting.
        return "INSERT OR REPLACE INTO `userQuizStats` (`id`,`userId`,`quizId`,`questionTotal`,`questionCorrect`,`score`,`games`,`bestScore`,`bestQuestionScore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserQuizStats value) {
        // Parameters follow this column list, where score precedes games; the category-stats table
        // orders those two the other way round, so bindings cannot be copied between the two
        // classes unchanged.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getQuizId());
        stmt.bindLong(4, value.getQuestionTotal());
        stmt.bindLong(5, value.getQuestionCorrect());
        stmt.bindLong(6, value.getScore());
        stmt.bindLong(7, value.getGames());
        stmt.bindLong(8, value.getBestScore());
        stmt.bindLong(9, value.getBestQuestionScore());
      }
    };
    // Deletion adapter is created but never kept
    new EntityDeletionOrUpdateAdapter<UserQuizStats>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `userQuizStats` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserQuizStats value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUserQuizStats = new EntityDeletionOrUpdateAdapter<UserQuizStats>(__db) {
      @Override
      public String createQuery() {
        // A stat whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `userQuizStats` SET `id` = ?,`userId` = ?,`quizId` = ?,`questionTotal` = ?,`questionCorrect` = ?,`score` = ?,`games` = ?,`bestScore` = ?,`bestQuestionScore` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserQuizStats value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getQuizId());
        stmt.bindLong(4, value.getQuestionTotal());
        stmt.bindLong(5, value.getQuestionCorrect());
        stmt.bindLong(6, value.getScore());
        stmt.bindLong(7, value.getGames());
        stmt.bindLong(8, value.getBestScore());
        stmt.bindLong(9, value.getBestQuestionScore());
        // The tenth parameter is the WHERE key. It repeats the id bound first.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This deletes every quiz-stats row for all users and all quizzes.
        final String _query = "DELETE FROM userQuizStats WHERE 1 = 1";
        return _query;
      }
    };
    this.__preparedStmtOfLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows held under userId -1 are moved to the real user. Nothing here merges them with rows
        // that user already has for the same quiz, so the same pair can end up in two rows.
        final String _query = "UPDATE userQuizStats SET userId = (?) WHERE userId = -1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserQuizStats stat) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // single insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserQuizStats.insert(stat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserQuizStats stat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserQuizStats.handle(stat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it, so the statement returns
    // to the cache even when the delete throws.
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
    // Worked case: login(3) rewrites every row held under -1 to userId 3; with no held rows zero
    // rows change and nothing throws.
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
  public UserQuizStats getStat(final long userId, final long quizId) {
    // Each user and quiz pair is treated as having one row. If duplicates exist, LIMIT 1 returns
    // whichever row SQLite yields first.
    final String _sql = "SELECT * FROM userQuizStats WHERE userId = (?) AND quizId = (?) LIMIT 1";
    // Two argument slots, filled in SQL order: the user first, then the quiz.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, quizId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved before the cursor moves, so a missing column throws even when no stat
      // matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfQuestionTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "questionTotal");
      final int _cursorIndexOfQuestionCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCorrect");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfGames = CursorUtil.getColumnIndexOrThrow(_cursor, "games");
      final int _cursorIndexOfBestScore = CursorUtil.getColumnIndexOrThrow(_cursor, "bestScore");
      final int _cursorIndexOfBestQuestionScore = CursorUtil.getColumnIndexOrThrow(_cursor, "bestQuestionScore");
      final UserQuizStats _result;
      // When no row exists for this user and quiz pair, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new UserQuizStats();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpQuizId;
        _tmpQuizId = _cursor.getLong(_cursorIndexOfQuizId);
        _result.setQuizId(_tmpQuizId);
        final long _tmpQuestionTotal;
        _tmpQuestionTotal = _cursor.getLong(_cursorIndexOfQuestionTotal);
        _result.setQuestionTotal(_tmpQuestionTotal);
        final long _tmpQuestionCorrect;
        _tmpQuestionCorrect = _cursor.getLong(_cursorIndexOfQuestionCorrect);
        _result.setQuestionCorrect(_tmpQuestionCorrect);
        final long _tmpScore;
        _tmpScore = _cursor.getLong(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final long _tmpGames;
        _tmpGames = _cursor.getLong(_cursorIndexOfGames);
        _result.setGames(_tmpGames);
        final long _tmpBestScore;
        _tmpBestScore = _cursor.getLong(_cursorIndexOfBestScore);
        _result.setBestScore(_tmpBestScore);
        final long _tmpBestQuestionScore;
        _tmpBestQuestionScore = _cursor.getLong(_cursorIndexOfBestQuestionScore);
        _result.setBestQuestionScore(_tmpBestQuestionScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list; every column is bound and read as a long, so no converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
