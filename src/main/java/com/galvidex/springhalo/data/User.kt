package com.galvidex.springhalo.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 用户信息
 */
@Entity(tableName = "user_table")
data class User(
    @PrimaryKey
    @ColumnInfo(name = "USER_ID")
    var id:               String                = "",
    var gender:           Int                   = 0,
    var followingNum:     Int                   = 0,
    var followerNum:      Int                   = 0,
    var role:             String                = "",
    var workType:         String                = "",
    var stages:           String                = "",
    @Transient
    var province:         Region?               = null,
    @Transient
    var city:             Region?               = null,
    var avatar:           String                = "",
    @SerializedName("enjoyedNum")
    var helpfulClikingNum:Int                   = 0,
    @SerializedName("enjoyingNum")
    var helpfulClikedNum: Int                   = 0,
    var bookmarkNum:      Int                   = 0,
    var problemNum:       Int                   = 0,
    var nickName:         String                = "",
    var isAppUser:        Boolean               = false,
    var newUser:          Boolean               = false,
    var signature:        String                = "",
    var isFollowing:      Boolean               = false,
    var phone:            String                = "",
    var type:             Int                   = 0,
    var documentNum:      Int                   = 0,
    var activityNum:      Int                   = 0,
    var relation:         Int                   = 0,
    var shareId:          String                = "",
    var isGuest:          Boolean               = false,
    @SerializedName("token")
    var access_token:     String                = "",
    @SerializedName("refreshToken")
    var refresh_token:    String                = "",
    var appkey:           String                = "",
    var appsecret:        String                = "",
    var tag:              String                = "",
    @SerializedName("shareUrl")
    var shareUrl:         String                = "",
    var totalPoints:      Int                   = 0,
    var dailyPoints:      Int                   = 0,
    var dailyTotalPoints: Int                   = 0,
    var bestDocumentNum:  Int                   = 0,
    var documentDuration: Int                   = 0,
    var routineDocumentNum:Int                  = 0,
    var activityDocumentNum:Int                 = 0,
    var registerPoints:   Int                   = 0,
    var inviterPoints:    Int                   = 0,
    var signPoints:       Int                   = 0,
    @Ignore var goods:    List<GoodsItem>?      = arrayListOf(),
) : Serializable
