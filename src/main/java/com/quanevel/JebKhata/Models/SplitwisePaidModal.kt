/*
 * Holds a person's name, string id, balance to pay and a list of MembersModal named paidToList, as
 * a Serializable object.
 */
package com.quanevel.JebKhata.Models

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal

import java.io.Serializable

class SplitwisePaidModal (
    var name: String,
    var id: String,
    var balanceToPay: Double,
    var paidToList: ArrayList<MembersModal>
) : Serializable
