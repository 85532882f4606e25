/*
 * Declares the Room database for per-user data: games, users, overall, theme, category and quiz
 * stats, gold history, orders, podiums and quizzes. Room generates each DAO accessor. Six of these
 * DAOs have a login query that moves rows saved under user id -1 onto a real id. Rows under -1
 * keep that id until the matching login call runs for their table. It is kept apart from DB and
 * has its own version.
 */
package pt.wm.timetoquiz.managers.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import pt.wm.timetoquiz.managers.db.dao.GameDao
import pt.wm.timetoquiz.managers.db.dao.GoldHistoryDao
import pt.wm.timetoquiz.managers.db.dao.OrderDao
import pt.wm.timetoquiz.managers.db.dao.PodiumDao
import pt.wm.timetoquiz.managers.db.dao.UserCategoryStatsDao
import pt.wm.timetoquiz.managers.db.dao.UserDao
import pt.wm.timetoquiz.managers.db.dao.UserQuizStatsDao
import pt.wm.timetoquiz.managers.db.dao.UserStatsDao
import pt.wm.timetoquiz.managers.db.dao.UserThemeStatsDao
import pt.wm.timetoquiz.managers.db.models.Game
import pt.wm.timetoquiz.managers.db.models.GoldHistory
import pt.wm.timetoquiz.managers.db.models.Order
import pt.wm.timetoquiz.managers.db.models.Podium
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.managers.db.models.UserCategoryStats
import pt.wm.timetoquiz.managers.db.models.UserQuizStats
import pt.wm.timetoquiz.managers.db.models.UserStats
import pt.wm.timetoquiz.managers.db.models.UserThemeStats

/**
 * At version 2, Room needs a migration or a destructive fallback to open a database stored at an
 * older version.
 */
@Database(
    entities = [Game::class, User::class, UserStats::class, UserThemeStats::class, UserCategoryStats::class, UserQuizStats::class, GoldHistory::class, Order::class, Podium::class, Quiz::class],
    version = 2
)
/**
 * Uses the same converters as DB, so any List<Int>, JSONObject or HashMap field in these entities
 * is stored as text.
 */
@TypeConverters(DBConverters::class)
abstract class UserDB : RoomDatabase() {

    abstract fun gameDao() : GameDao
    abstract fun goldHistoryDao() : GoldHistoryDao
    abstract fun orderDao() : OrderDao
    abstract fun podiumDao() : PodiumDao
    abstract fun userCategoryStatsDao() : UserCategoryStatsDao
    /**
     * UserDao has no login query; its updateId changes a user row's id, while the other DAOs'
     * login queries rewrite their own userId columns.
     */
    abstract fun userDao() : UserDao
    abstract fun userQuizStatsDao() : UserQuizStatsDao
    abstract fun userStatsDao() : UserStatsDao
    abstract fun userThemeStatsDao() : UserThemeStatsDao

    companion object
}
