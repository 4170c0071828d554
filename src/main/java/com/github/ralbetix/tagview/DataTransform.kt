package com.github.ralbetix.tagview

/**
 * Turns an item into the text its tag shows.
 */
interface DataTransform<T> {
    fun transfer(item: T): String
}
