/*
 * Codes for the kind of control, sent as the controlType string.
 */
package com.galvidex.springhalo.queue

enum class ControlType(val value: String) {
    BUTTON("1"),
    TAB("2"),
    IMAGE("3"),
    FOCUS("4")
}
