package com.quanevel.JebKhata.Models.MyGroupsModal

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.google.gson.annotations.SerializedName

/**
 * One group in the list; status "1" is a closed group, "0" an open one.
 */
data class MyGroupsModalData(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("user_id") val user_id: Int,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("groups_users") val groups_users: List<MembersModal>
)
