package com.quanevel.JebKhata.Models.GroupDetailModal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A member of a group. The server sends id, name, group_id, type, app_username and phone; the
 * amounts are worked out on the device and stay null until then.
 */
class MembersModal(
    @SerializedName("id") var id: Int?,
    @SerializedName("name") var name: String?,
    var totalPaid: Double?,
    var shouldPay: Double?,
    var balanceLeftToPay: Double?,
    var balanceLeftToGet: Double?,
    var balanceGet: Double?,
    @SerializedName("group_id") var group_id: String?,
    @SerializedName("type") var type: String?,
    @SerializedName("app_username") var app_username: String?,
    @SerializedName("phone") var phone: String?
) : Serializable
