/*
 * Wraps a group-detail response: a status flag, a nullable message under key Message, and the
 * group data.
 */
package com.quanevel.JebKhata.Models.GroupDetailModal

import com.google.gson.annotations.SerializedName

data class GroupDetailModal (@SerializedName("status") val status: Boolean,
                             @SerializedName("Message") val Message: String?,
                             @SerializedName("data") val data: GroupDetailData
)
