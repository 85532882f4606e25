/*
 * Opens the SQLite database for the user's local data: user and stats rows, games, gold history,
 * orders, podiums and a quiz table. createOpenHelper gives RoomOpenHelper a delegate that creates
 * all ten tables on a fresh database or drops them all, then asks the configuration's factory for
 * the helper. Each DAO getter makes its DAO on the first call and returns that instance
 * afterwards. All nine getters lock this same object while creating.
 */
package pt.wm.timetoquiz.managers.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import pt.wm.timetoquiz.managers.db.dao.GameDao;
import pt.wm.timetoquiz.managers.db.dao.GameDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.GoldHistoryDao;
import pt.wm.timetoquiz.managers.db.dao.GoldHistoryDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.OrderDao;
import pt.wm.timetoquiz.managers.db.dao.OrderDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.PodiumDao;
import pt.wm.timetoquiz.managers.db.dao.PodiumDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.UserCategoryStatsDao;
import pt.wm.timetoquiz.managers.db.dao.UserCategoryStatsDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.UserDao;
import pt.wm.timetoquiz.managers.db.dao.UserDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.UserQuizStatsDao;
import pt.wm.timetoquiz.managers.db.dao.UserQuizStatsDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.UserStatsDao;
import pt.wm.timetoquiz.managers.db.dao.UserStatsDao_Impl;
import pt.wm.timetoquiz.managers.db.dao.UserThemeStatsDao;
import pt.wm.timetoquiz.managers.db.dao.UserThemeStatsDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDB_Impl extends UserDB {
  // Volatile so that a DAO written by one thread inside the lock is seen fully built by another
  // thread's unlocked read in the getter.
  private volatile GameDao _gameDao;

  private volatile GoldHistoryDao _goldHistoryDao;

  private volatile OrderDao _orderDao;

  private volatile PodiumDao _podiumDao;

  private volatile UserCategoryStatsDao _userCategoryStatsDao;

  private volatile UserDao _userDao;

  private volatile UserQuizStatsDao _userQuizStatsDao;

  private volatile UserStatsDao _userStatsDao;

  private volatile UserThemeStatsDao _userThemeStatsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is this database's schema version, kept apart from the category and theme database,
    // which passes 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow the entity fields in order. photo, customAvatar, achievements and
        // renderProperties hold the TEXT that DBConverters writes; customAvatar is the only
        // nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `token` TEXT NOT NULL, `userId` INTEGER NOT NULL, `data` TEXT NOT NULL, `status` TEXT NOT NULL)");
        // id is the primary key without AUTOINCREMENT, so a stored user keeps the id it arrives
        // with, and no two rows can share an id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `authType` TEXT NOT NULL, `authPicture` TEXT NOT NULL, `authId` TEXT NOT NULL, `email` TEXT NOT NULL, `goldBars` INTEGER NOT NULL, `photo` TEXT NOT NULL, `premium` TEXT NOT NULL, `boughtVipPack` TEXT NOT NULL, `boughtStarterPack` TEXT NOT NULL, `language` TEXT NOT NULL, `country` TEXT NOT NULL, `customAvatar` TEXT, `status` TEXT NOT NULL, `achievements` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by userId alone, so the table holds at most one stats row per user, unlike the
        // theme, category and quiz stats tables below, which key on their own id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userStats` (`userId` INTEGER NOT NULL, `score` INTEGER NOT NULL, `scoreDay` INTEGER NOT NULL, `scoreWeek` INTEGER NOT NULL, `questionTotal` INTEGER NOT NULL, `questionCorrect` INTEGER NOT NULL, `bestScore` INTEGER NOT NULL, `bestQuestionScore` INTEGER NOT NULL, `games` INTEGER NOT NULL, `gamesPerfect` INTEGER NOT NULL, `podiumFirstPlace` INTEGER NOT NULL, `podiumSecondPlace` INTEGER NOT NULL, `podiumThirdPlace` INTEGER NOT NULL, `quizCreated` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // Keyed by its own AUTOINCREMENT id; userId and themeId are ordinary columns with no key
        // on them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userThemeStats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `themeId` INTEGER NOT NULL, `questionTotal` INTEGER NOT NULL, `questionCorrect` INTEGER NOT NULL, `games` INTEGER NOT NULL, `score` INTEGER NOT NULL)");
        // Same shape as userThemeStats, with categoryId in place of themeId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userCategoryStats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `questionTotal` INTEGER NOT NULL, `questionCorrect` INTEGER NOT NULL, `games` INTEGER NOT NULL, `score` INTEGER NOT NULL)");
        // Adds bestScore and bestQuestionScore, the two columns userStats also keeps, on top of
        // the per-theme shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userQuizStats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `quizId` INTEGER NOT NULL, `questionTotal` INTEGER NOT NULL, `questionCorrect` INTEGER NOT NULL, `score` INTEGER NOT NULL, `games` INTEGER NOT NULL, `bestScore` INTEGER NOT NULL, `bestQuestionScore` INTEGER NOT NULL)");
        // AUTOINCREMENT means an id is never handed out twice: with rows 1 to 5 and row 5 deleted,
        // the next insert gets 6, not 5. change is kept as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `goldHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `change` TEXT NOT NULL, `userId` INTEGER NOT NULL, `token` TEXT NOT NULL)");
        // order is an SQL keyword, so the backticks around the table name are needed for the
        // statement to parse; any hand-written query on it needs them too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `sku` TEXT NOT NULL, `orderId` TEXT NOT NULL, `token` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podium` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `userId` INTEGER NOT NULL)");
        // Quiz.questions has no converter in DBConverters, so it has no column; no DAO reads or
        // writes this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quiz` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `themeId` INTEGER NOT NULL, `ownerId` INTEGER NOT NULL, `difficultyId` INTEGER NOT NULL, `numberOfQuestions` INTEGER NOT NULL, `language` TEXT NOT NULL, `gameLimitPerUser` INTEGER NOT NULL, `accessCode` TEXT NOT NULL, `type` TEXT NOT NULL, `state` TEXT NOT NULL, `dateCreated` INTEGER NOT NULL, `dateUpdated` INTEGER NOT NULL, `dateEnd` INTEGER NOT NULL, `renderProperties` TEXT NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table declares a foreign key, so the drops can run in any order; this list follows
        // the create order.
        _db.execSQL("DROP TABLE IF EXISTS `game`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `userStats`");
        _db.execSQL("DROP TABLE IF EXISTS `userThemeStats`");
        _db.execSQL("DROP TABLE IF EXISTS `userCategoryStats`");
        _db.execSQL("DROP TABLE IF EXISTS `userQuizStats`");
        _db.execSQL("DROP TABLE IF EXISTS `goldHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `order`");
        _db.execSQL("DROP TABLE IF EXISTS `podium`");
        // quiz has to be in this list as well, since the CREATE IF NOT EXISTS above would
        // otherwise keep an old quiz table while the rest are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `quiz`");
      }
    });
    // Pairs the configuration's context and database name with the callback above; the name picks
    // the database file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, _openCallback);
    // The configuration's factory builds the actual helper; this method only supplies the callback
    // and file settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public GameDao gameDao() {
    // Unlocked fast path: after the first creation, every call returns here.
    if (_gameDao != null) {
      return _gameDao;
    } else {
      // Locks this database object, the same lock every DAO getter here uses.
      synchronized(this) {
        // Second check under the lock: if two threads both saw null above, the first creates the
        // DAO and the second finds it here, so one instance is kept.
        if(_gameDao == null) {
          _gameDao = new GameDao_Impl(this);
        }
        return _gameDao;
      }
    }
  }

  // Same once-only creation as gameDao. The shared lock means a thread creating this DAO briefly
  // makes a thread creating another one wait.
  @Override
  public GoldHistoryDao goldHistoryDao() {
    if (_goldHistoryDao != null) {
      return _goldHistoryDao;
    } else {
      synchronized(this) {
        if(_goldHistoryDao == null) {
          _goldHistoryDao = new GoldHistoryDao_Impl(this);
        }
        return _goldHistoryDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public PodiumDao podiumDao() {
    if (_podiumDao != null) {
      return _podiumDao;
    } else {
      synchronized(this) {
        if(_podiumDao == null) {
          _podiumDao = new PodiumDao_Impl(this);
        }
        return _podiumDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public UserCategoryStatsDao userCategoryStatsDao() {
    if (_userCategoryStatsDao != null) {
      return _userCategoryStatsDao;
    } else {
      synchronized(this) {
        if(_userCategoryStatsDao == null) {
          _userCategoryStatsDao = new UserCategoryStatsDao_Impl(this);
        }
        return _userCategoryStatsDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public UserDao userDao() {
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

  // Same once-only creation as gameDao.
  @Override
  public UserQuizStatsDao userQuizStatsDao() {
    if (_userQuizStatsDao != null) {
      return _userQuizStatsDao;
    } else {
      synchronized(this) {
        if(_userQuizStatsDao == null) {
          _userQuizStatsDao = new UserQuizStatsDao_Impl(this);
        }
        return _userQuizStatsDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public UserStatsDao userStatsDao() {
    if (_userStatsDao != null) {
      return _userStatsDao;
    } else {
      synchronized(this) {
        if(_userStatsDao == null) {
          _userStatsDao = new UserStatsDao_Impl(this);
        }
        return _userStatsDao;
      }
    }
  }

  // Same once-only creation as gameDao.
  @Override
  public UserThemeStatsDao userThemeStatsDao() {
    if (_userThemeStatsDao != null) {
      return _userThemeStatsDao;
    } else {
      synchronized(this) {
        if(_userThemeStatsDao == null) {
          _userThemeStatsDao = new UserThemeStatsDao_Impl(this);
        }
        return _userThemeStatsDao;
      }
    }
  }
}
