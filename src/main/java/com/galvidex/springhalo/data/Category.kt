package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key categories fills tabList, and both lists default to empty ArrayLists.
 */
data class Category(
        @SerializedName("categories")
        var tabList: List<Tab> = ArrayList(),
        var subTabList: List<UserSubTab> = ArrayList()
) : Serializable
