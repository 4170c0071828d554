/*
 * Pairs each ExpType entry with a fixed Int code held in value; ALL is 99.
 */
package com.galvidex.springhalo

enum class ExpType(val value: Int) {
    VIDEO(1),
    RICH_TEXT(2),
    ALL(99),
}
