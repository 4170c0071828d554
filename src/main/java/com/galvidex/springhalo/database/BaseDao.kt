/*
 * Generic Room insert, update and delete methods that DAO interfaces inherit for their entity type
 * T.
 */
package com.galvidex.springhalo.database

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update

interface BaseDao<T> {
    /**
     * Uses Room's default conflict strategy, so inserting a row whose primary key already exists
     * aborts instead of replacing it.
     */
    @Insert
    fun insertItem(item: T)

    @Insert
    fun insertItems(items: List<T>)

    @Update
    fun updateItem(item: T)

    @Delete
    fun deleteItem(item: T)
}
