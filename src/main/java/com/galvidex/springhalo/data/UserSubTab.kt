/*
 * Describes one tab that Gson can fill from JSON and that can pass through a Parcel or Java
 * serialization; only id and name have no defaults.
 */
package com.galvidex.springhalo.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galvidex.springhalo.UserCenterExpTab
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserSubTab(
    var id: String, var name: String,
    var url: String = "",
    var isEnable: Boolean = false,
    @SerializedName("tagName") var tagName: String = "",
    var dataCount: Int = 0,
    var tabType: UserCenterExpTab = UserCenterExpTab.USER_SUB_ROUTINE_TAB,
    var userTag: String = ""
) : Serializable, Parcelable
