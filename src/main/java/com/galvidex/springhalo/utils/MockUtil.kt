/*
 * Builds fake quest and routine lists and fixed sample strings for placeholder screens. Each list
 * is freshly created and mutable, and no state is kept between calls.
 */
package com.galvidex.springhalo.utils

import com.galvidex.springhalo.data.MockRoutineItem
import com.galvidex.springhalo.data.QuestInfo

object MockUtil {

    fun getMockQuestList(size: Int = 50): MutableList<QuestInfo> {
        var i = 0
        val result = mutableListOf<QuestInfo>()

        // Each item is added before the counter check, so the list ends up with size+1 items: 0
        // gives one item and the default 50 gives 51. A negative size gives an empty list.
        if (size >= 0) {
            while (true) {
                result.add(QuestInfo())
                if (i == size) {
                    break
                }

                i++
            }
        }

        return result
    }

    fun getMockRoutineList(size: Int = 10): MutableList<MockRoutineItem> {
        var i = 0
        val result = mutableListOf<MockRoutineItem>()

        if (size >= 0) {
            while (true) {
                // User names run from user0 to user{size}, and every item shares the same fixed
                // date text.
                result.add(MockRoutineItem(userName = "user$i", date = "09-09 12:00"))
                if (i == size) {
                    break
                }
                i++
            }
        }

        return result
    }

    /**
     * Returns eight newline-separated lines of filler text, numbered 1 followed by seven lines
     * numbered 2.
     */
    fun getLinedText(): String {
        return "1.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本\n2.内容文本内容文本内容文本"
    }

    fun getLongText(): String {
        return "这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，这是正文内容，"
    }
}
