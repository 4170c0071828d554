/*
 * Room database whose only entity is User, at schema version 17, reached through userDao.
 */
package com.galvidex.springhalo.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.galvidex.springhalo.data.User

@Database(entities = [User::class], version = 17)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
