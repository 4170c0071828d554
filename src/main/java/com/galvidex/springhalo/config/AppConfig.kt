/*
 * Holds test and production server address strings as instance properties.
 */
package com.galvidex.springhalo.config

class AppConfig {
    //测试服
    val testServer = ""

    //生产服
    val productionServer = ""
}
