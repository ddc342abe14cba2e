package com.quanevel.JebKhata.Models.MyGroupsModal

import com.google.gson.annotations.SerializedName

/**
 * The reply of GET api/groups. The server's key is the capitalised "Message", and it may be null.
 */
data class MyGroupsModal(
    @SerializedName("status") val status: Boolean,
    @SerializedName("Message") val message: String?,
    @SerializedName("data") val data: ArrayList<MyGroupsModalData>
)
