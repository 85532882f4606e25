/*
 * Declares the Room database that holds the category and theme tables. Room generates its
 * implementation and hands out one DAO for each table.
 */
package pt.wm.timetoquiz.managers.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import pt.wm.timetoquiz.managers.db.dao.CategoryDao
import pt.wm.timetoquiz.managers.db.dao.ThemeDao
import pt.wm.timetoquiz.managers.db.models.Category
import pt.wm.timetoquiz.managers.db.models.Theme

/**
 * Raising version needs a Room migration or a destructive fallback for databases already stored at
 * version 1.
 */
@Database(entities = [Category::class, Theme::class], version = 1)
@TypeConverters(DBConverters::class)
abstract class DB : RoomDatabase() {

    abstract fun categoryDao() : CategoryDao
    abstract fun themeDao() : ThemeDao

    companion object
}
