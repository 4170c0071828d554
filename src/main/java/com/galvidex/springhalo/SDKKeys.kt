package com.galvidex.springhalo

/**
 * Keys of the third-party SDKs. No key is kept in the code: each is read from a system property
 * and is empty when that is not set.
 */
enum class SDKKeys(private val property: String) {
    /** Key of the one-press (carrier) login service. */
    MOBILE_LOGIN_KEY("springhalo.onepress.key");

    val value: String
        get() = System.getProperty(property, "")
}
