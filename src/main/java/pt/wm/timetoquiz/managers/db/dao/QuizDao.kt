/*
 * Declares QuizDao as a Room DAO interface that holds no query methods.
 */
package pt.wm.timetoquiz.managers.db.dao

import androidx.room.Dao

@Dao
interface QuizDao
