@file:JvmName("AppConfigKt")

package com.galvidex.springhalo.config

//Video config
const val VIDEO_CONFIG_RECORD_TIME_LIMIT = 60 * 1000 * 3
