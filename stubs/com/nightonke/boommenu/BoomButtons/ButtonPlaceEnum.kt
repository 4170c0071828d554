// Stand-in for BoomMenu (not served): where the menu's buttons go; only the count matters here.
package com.nightonke.boommenu.BoomButtons

enum class ButtonPlaceEnum(private val number: Int) {
    SC_3_1(3);

    fun buttonNumber(): Int = number
}
