/*
 * Serializable holder of Tab and UserSubTab lists, both empty by default; Gson reads tabList from
 * the key categories.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
        @SerializedName("categories")
        var tabList: MutableList<Tab> = ArrayList(),
        var subTabList: MutableList<UserSubTab> = ArrayList()
) : Serializable
