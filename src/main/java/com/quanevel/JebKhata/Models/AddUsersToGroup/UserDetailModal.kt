package com.quanevel.JebKhata.Models.AddUsersToGroup

import com.google.gson.annotations.SerializedName

/**
 * A member sent to POST api/groupusers inside "users".
 */
class UserDetailModal(
    @SerializedName("group_id") val groupId: String,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String
)
