package com.quanevel.JebKhata.Models

import com.google.gson.annotations.SerializedName

/**
 * One expense of a group. user_id is the paying member's id (MembersModal.id), not the app user id.
 */
data class SplitwiseTransectionsModal(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val user_id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("app_username") val app_username: String?,
    @SerializedName("amount") val amount: String?,
    @SerializedName("msg") val msg: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("created_at") val created_at: String?
)
