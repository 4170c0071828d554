/*
 * Builds one shared Room AppDatabase on first use and returns it from getDataBase. The database
 * allows queries on the main thread, and when no migration exists for a version change it drops
 * and recreates its tables instead of failing.
 */
package com.galvidex.springhalo.database

import androidx.room.Room
import com.galvidex.springhalo.application.Muying
import java.util.concurrent.locks.ReentrantLock

object DB {
     var db: AppDatabase? = null
    private val databaseLock = ReentrantLock()
    fun getDataBase(): AppDatabase {
        // The lock makes concurrent first calls build only one instance. A builder failure is
        // printed and rethrown, and db stays null, so the next call tries again.
        databaseLock.lock()
        try {
            if (db == null) {
                db = Room.databaseBuilder(
                    Muying.instance,
                    AppDatabase::class.java, "QBXQ"
                ).allowMainThreadQueries()
                    .fallbackToDestructiveMigrationOnDowngrade()
                    .fallbackToDestructiveMigration()
                    .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            databaseLock.unlock()
        }
        return db!!
    }
}
