/*
 * Tab record that can be passed between Android components either as Parcelable or as
 * Serializable.
 */
package com.galvidex.springhalo.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galvidex.springhalo.ExpType
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tab(
    var id: String,
    var name: String,
    var url: String = "",
    var isEnable: Boolean = false,
    @SerializedName(value = "tagName")
    var tagName: String = "",
    var dataId: Int = -1,
    var expType: ExpType = ExpType.ALL,
    var userTag: String = ""
) : Serializable, Parcelable {

}
