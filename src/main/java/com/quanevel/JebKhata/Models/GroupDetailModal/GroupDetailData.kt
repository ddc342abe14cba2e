/*
 * Maps one group's JSON, read with Gson through the SerializedName keys, to fields including its
 * members and transactions lists; the timestamps stay as raw strings.
 */
package com.quanevel.JebKhata.Models.GroupDetailModal

import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal
import com.google.gson.annotations.SerializedName

data class GroupDetailData(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("user_id") val user_id: Int,
    @SerializedName("type") val type: String,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("status") val status: String,
    @SerializedName("users_n_trans") val groups_users: List<MembersModal>,
    @SerializedName("transactions") val transactions: List<SplitwiseTransectionsModal>
)
