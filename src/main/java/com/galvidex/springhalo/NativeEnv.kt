package com.galvidex.springhalo

/**
 * Marks the constants that make up the server environment (scheme and host prefix).
 * A marker only; nothing reads it at run time.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY)
annotation class NativeEnv
