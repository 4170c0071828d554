/*
 * Sort-order constants for TagView's sort_type, with a LongDef annotation that limits values to
 * them.
 */
package com.github.ralbetix.tagview

import androidx.annotation.LongDef

class Annotations {

    companion object {
        const val SORT_TYPE_NONE = 0L
        const val SORT_TYPE_ASC = 1L
        const val SORT_TYPE_DESC = 2L
    }

    @Retention(AnnotationRetention.RUNTIME)
    @LongDef(value= [SORT_TYPE_NONE, SORT_TYPE_ASC, SORT_TYPE_DESC])
    annotation class SortType
}
