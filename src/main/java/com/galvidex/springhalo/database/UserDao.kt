/*
 * Room queries on user_table, adding full reads, lookups by id, bulk delete and access to the
 * signed-in user to the inherited insert, update and delete methods.
 */
package com.galvidex.springhalo.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galvidex.springhalo.data.User

@Dao
interface UserDao : BaseDao<User> {
    @Query("SELECT * FROM user_table")
    fun getAll(): List<User>

    @Query("SELECT * FROM user_table WHERE USER_ID IN (:userIds)")
    fun loadAllByIds(userIds: IntArray): List<User>

    @Query("SELECT * FROM user_table WHERE USER_ID==:id")
    fun findById(id:String): User

    /**
     * Clears every row, including the one marked as the app user.
     */
    @Query("DELETE FROM user_table")
    fun deleteAll();

    /**
     * The signed-in user is the row whose isAppUser is 1; returns null when no row matches.
     */
    @Query("SELECT * FROM user_table WHERE isAppUser==1")
    fun getLoggedInUser():User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveLoggedInUser(user: User)

    @Delete
    fun deleteUser(user:User)
}
