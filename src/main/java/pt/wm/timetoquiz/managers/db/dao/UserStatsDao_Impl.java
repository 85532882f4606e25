/*
 * Keeps one statistics row per user in the userStats table. insert upserts a whole row. update
 * rewrites every column of the row whose userId matches. deleteAll empties the table. login moves
 * rows stored under userId -1 onto a real id. getStat reads one row back into a UserStats, or
 * returns null. All statements are built once in the constructor and reused. Each write runs in
 * its own transaction, which commits only if setTransactionSuccessful is reached, so an exception
 * rolls the write back.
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

import pt.wm.timetoquiz.managers.db.models.UserStats;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStatsDao_Impl implements UserStatsDao {
  // All adapters and shared statements are bound to this database, and every public method opens
  // its transactions and queries on it.
  private final RoomDatabase __db;

  // Binds all fourteen columns of a UserStats as longs, in the same order as the INSERT column
  // list.
  private final EntityInsertionAdapter<UserStats> __insertionAdapterOfUserStats;

  // Rewrites the row keyed by the entity's userId; see the fifteenth bind below.
  private final EntityDeletionOrUpdateAdapter<UserStats> __updateAdapterOfUserStats;

  // Shared statements hand out one compiled statement per acquire; every acquire must be paired
  // with a release, or later calls compile a fresh statement instead of reusing it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfLogin;

  public UserStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserStats = new EntityInsertionAdapter<UserStats>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique key replaces that
        // row instead of failing, so inserting stats for a known user overwrites them.
        return "INSERT OR REPLACE INTO `userStats` (`userId`,`score`,`scoreDay`,`scoreWeek`,`bestScore`,`questionTotal`,`questionCorrect`,`bestQuestionScore`,`games`,`gamesPerfect`,`podiumFirstPlace`,`podiumSecondPlace`,`podiumThirdPlace`,`quizCreated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStats value) {
        // Bind indices are 1-based and must follow the column list exactly; for example, index 2
        // feeds score and index 14 feeds quizCreated.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getScore());
        stmt.bindLong(3, value.getScoreDay());
        stmt.bindLong(4, value.getScoreWeek());
        stmt.bindLong(5, value.getBestScore());
        stmt.bindLong(6, value.getQuestionTotal());
        stmt.bindLong(7, value.getQuestionCorrect());
        stmt.bindLong(8, value.getBestQuestionScore());
        stmt.bindLong(9, value.getGames());
        stmt.bindLong(10, value.getGamesPerfect());
        stmt.bindLong(11, value.getPodiumFirstPlace());
        stmt.bindLong(12, value.getPodiumSecondPlace());
        stmt.bindLong(13, value.getPodiumThirdPlace());
        stmt.bindLong(14, value.getQuizCreated());
      }
    };
    // Deletion adapter is created but never kept
    new EntityDeletionOrUpdateAdapter<UserStats>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `userStats` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStats value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfUserStats = new EntityDeletionOrUpdateAdapter<UserStats>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw out of handle; the caller's transaction is then
        // ended without being marked successful and is rolled back.
        return "UPDATE OR ABORT `userStats` SET `userId` = ?,`score` = ?,`scoreDay` = ?,`scoreWeek` = ?,`bestScore` = ?,`questionTotal` = ?,`questionCorrect` = ?,`bestQuestionScore` = ?,`games` = ?,`gamesPerfect` = ?,`podiumFirstPlace` = ?,`podiumSecondPlace` = ?,`podiumThirdPlace` = ?,`quizCreated` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStats value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getScore());
        stmt.bindLong(3, value.getScoreDay());
        stmt.bindLong(4, value.getScoreWeek());
        stmt.bindLong(5, value.getBestScore());
        stmt.bindLong(6, value.getQuestionTotal());
        stmt.bindLong(7, value.getQuestionCorrect());
        stmt.bindLong(8, value.getBestQuestionScore());
        stmt.bindLong(9, value.getGames());
        stmt.bindLong(10, value.getGamesPerfect());
        stmt.bindLong(11, value.getPodiumFirstPlace());
        stmt.bindLong(12, value.getPodiumSecondPlace());
        stmt.bindLong(13, value.getPodiumThirdPlace());
        stmt.bindLong(14, value.getQuizCreated());
        // The WHERE key is bound from the same getter as the SET value at index 1, so the row is
        // found by the entity's current userId and update can never move stats to a different id.
        stmt.bindLong(15, value.getUserId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The always-true condition makes the delete match every row in the table.
        final String _query = "DELETE FROM userStats WHERE 1 = 1";
        return _query;
      }
    };
    this.__preparedStmtOfLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose userId is exactly -1 are rewritten; rows already stored under any other
        // id are left alone, and calling it with no such rows changes nothing.
        final String _query = "UPDATE userStats SET userId = (?) WHERE userId = -1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserStats stat) {
    // Throws straight away if a suspending transaction holds the connection, rather than blocking
    // on it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserStats.insert(stat);
      // Marks the transaction as committable; if insert throws first, this line is skipped.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, committing only if the transaction was marked
      // successful and rolling back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserStats stat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows were changed, and that count is dropped here; if no row has
      // this userId, nothing is written and no error is raised.
      __updateAdapterOfUserStats.handle(stat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after the transaction ends, so it goes back for reuse even when the delete throws.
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
    // The new id fills the statement's only placeholder; the -1 it replaces is fixed in the SQL.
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
  public UserStats getStat(final long userId) {
    final String _sql = "SELECT * FROM userStats WHERE userId = (?) LIMIT 1";
    // Takes a pooled query sized for one argument; the release in the finally block returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups run before the row check, so a missing column throws even when the result
      // is empty.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfScoreDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreDay");
      final int _cursorIndexOfScoreWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreWeek");
      final int _cursorIndexOfBestScore = CursorUtil.getColumnIndexOrThrow(_cursor, "bestScore");
      final int _cursorIndexOfQuestionTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "questionTotal");
      final int _cursorIndexOfQuestionCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCorrect");
      final int _cursorIndexOfBestQuestionScore = CursorUtil.getColumnIndexOrThrow(_cursor, "bestQuestionScore");
      final int _cursorIndexOfGames = CursorUtil.getColumnIndexOrThrow(_cursor, "games");
      final int _cursorIndexOfGamesPerfect = CursorUtil.getColumnIndexOrThrow(_cursor, "gamesPerfect");
      final int _cursorIndexOfPodiumFirstPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "podiumFirstPlace");
      final int _cursorIndexOfPodiumSecondPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "podiumSecondPlace");
      final int _cursorIndexOfPodiumThirdPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "podiumThirdPlace");
      final int _cursorIndexOfQuizCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCreated");
      final UserStats _result;
      // LIMIT 1 means at most one row comes back; with none, the method returns null instead of an
      // empty UserStats.
      if(_cursor.moveToFirst()) {
        _result = new UserStats();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpScore;
        _tmpScore = _cursor.getLong(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final long _tmpScoreDay;
        _tmpScoreDay = _cursor.getLong(_cursorIndexOfScoreDay);
        _result.setScoreDay(_tmpScoreDay);
        final long _tmpScoreWeek;
        _tmpScoreWeek = _cursor.getLong(_cursorIndexOfScoreWeek);
        _result.setScoreWeek(_tmpScoreWeek);
        final long _tmpBestScore;
        _tmpBestScore = _cursor.getLong(_cursorIndexOfBestScore);
        _result.setBestScore(_tmpBestScore);
        final long _tmpQuestionTotal;
        _tmpQuestionTotal = _cursor.getLong(_cursorIndexOfQuestionTotal);
        _result.setQuestionTotal(_tmpQuestionTotal);
        final long _tmpQuestionCorrect;
        _tmpQuestionCorrect = _cursor.getLong(_cursorIndexOfQuestionCorrect);
        _result.setQuestionCorrect(_tmpQuestionCorrect);
        final long _tmpBestQuestionScore;
        _tmpBestQuestionScore = _cursor.getLong(_cursorIndexOfBestQuestionScore);
        _result.setBestQuestionScore(_tmpBestQuestionScore);
        final long _tmpGames;
        _tmpGames = _cursor.getLong(_cursorIndexOfGames);
        _result.setGames(_tmpGames);
        final long _tmpGamesPerfect;
        _tmpGamesPerfect = _cursor.getLong(_cursorIndexOfGamesPerfect);
        _result.setGamesPerfect(_tmpGamesPerfect);
        final long _tmpPodiumFirstPlace;
        _tmpPodiumFirstPlace = _cursor.getLong(_cursorIndexOfPodiumFirstPlace);
        _result.setPodiumFirstPlace(_tmpPodiumFirstPlace);
        final long _tmpPodiumSecondPlace;
        _tmpPodiumSecondPlace = _cursor.getLong(_cursorIndexOfPodiumSecondPlace);
        _result.setPodiumSecondPlace(_tmpPodiumSecondPlace);
        final long _tmpPodiumThirdPlace;
        _tmpPodiumThirdPlace = _cursor.getLong(_cursorIndexOfPodiumThirdPlace);
        _result.setPodiumThirdPlace(_tmpPodiumThirdPlace);
        final long _tmpQuizCreated;
        _tmpQuizCreated = _cursor.getLong(_cursorIndexOfQuizCreated);
        _result.setQuizCreated(_tmpQuizCreated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both return and exception, so the cursor is always closed and the pooled query is
      // always released.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every field is read and bound as a long, so no type converters are needed.
    return Collections.emptyList();
  }
}
