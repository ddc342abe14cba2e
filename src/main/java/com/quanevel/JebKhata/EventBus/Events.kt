/*
 * Holds event payload classes; ActivityActivityData carries a contact list, and contacts returns
 * that same list object.
 */
package com.quanevel.JebKhata.EventBus

import com.quanevel.JebKhata.Models.SplitWiseFriendsModal

class Events {
    class ActivityActivityData(val list: ArrayList<SplitWiseFriendsModal>) {
        val contacts: ArrayList<SplitWiseFriendsModal>
            get() = list
    }
}
