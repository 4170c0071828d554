package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 图文实体
 */
data class ImageTextItem(
    @SerializedName("txt")
    var text: String = "",
    @SerializedName("pic")
    var url: String = "",
    var selectedAsCover: Boolean = false//是否被选作封面
) : Serializable
