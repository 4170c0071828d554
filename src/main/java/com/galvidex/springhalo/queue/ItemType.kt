/*
 * Item kinds with the string codes sent as itemType, looked up from a code through creator.
 */
package com.galvidex.springhalo.queue

enum class ItemType(val value: String) {

    VIDEO("1"),
    RICH_TEXT("2"),
    ACTIVITY("3"),
    TOPIC("4"),
    ADVERTISE("5"),
    NATIVE_LOGIC("6"),
    ROUTINE("7"),
    NOTIFICATION("8"),
    SPLASH("9"),
    USER_PROFILE("10"),
    PUSH("11"),
    SPECIAL("14"),
    TALENT_GROUP("15");

    companion object {
        @JvmStatic
        fun creator(value: String): ItemType {
            // Scans the constants in order: "14" gives SPECIAL, while an unmatched code such as
            // "12" throws IllegalArgumentException instead of returning null.
            var itemType: ItemType? = null
            for (item in ItemType.values()) {
                if (item.value == value) {
                    itemType = item
                    break
                }
            }
            if (itemType == null) {
                throw IllegalArgumentException("not found ItemType with $value")
            }
            return itemType
        }
    }

}
