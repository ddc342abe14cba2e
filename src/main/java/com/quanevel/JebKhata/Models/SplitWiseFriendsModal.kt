/*
 * Holds one contact's name, mobile and a checked string, and is Serializable; equality and hashing
 * depend on the mobile alone.
 */
package com.quanevel.JebKhata.Models

import java.io.Serializable

class SplitWiseFriendsModal : Serializable {
    var friendName: String? = null
    var friendMobile: String? = null
    var checked:String? = null

    constructor() {}
    constructor(friendName: String, friendMobile: String, checked: String) {
        this.friendName = friendName
        this.friendMobile = friendMobile
        this.checked = checked
    }

    /**
     * Name and checked are ignored, and two instances that both have a null mobile count as equal,
     * since a null receiver's equals matches only null.
     */
    override fun equals(other: Any?): Boolean {
        println("In equals")
        return if (other is SplitWiseFriendsModal) {
            other.friendMobile.equals(
                friendMobile
            )
        } else {
            false
        }
    }

    // Equality is by mobile number only, so the hash must be too
    override  fun hashCode(): Int {
        return friendMobile?.hashCode() ?: 0
    }

}
