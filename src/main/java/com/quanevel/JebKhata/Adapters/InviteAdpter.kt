/*
 * Shows contacts in a RecyclerView, one inflated row per entry with its mobile and name filled in,
 * and wires each row's invite text to a WhatsApp share. The three-argument constructor supplies
 * the context and the list, and binding and the item count read contactsList with !!, so it must
 * be set before the adapter is attached.
 */
package com.quanevel.JebKhata.Adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R

class InviteAdpter : RecyclerView.Adapter<InviteAdpter.Viewholder> {

    var context: Context? = null
    var contactsList: ArrayList<SplitWiseFriendsModal>? = null
    var addedContactsDuumy: java.util.ArrayList<SplitWiseFriendsModal>? = null

    constructor() {}
    constructor(
        context: Context,
        contactsList: java.util.ArrayList<SplitWiseFriendsModal>,
        addedContactsDuumy: java.util.ArrayList<SplitWiseFriendsModal>
    ) {
        this.context = context
        this.contactsList = contactsList
        this.addedContactsDuumy = addedContactsDuumy
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView: View = inflater.inflate(R.layout.invite_adapter_item, parent, false)
        return Viewholder(itemView)
    }

    /**
     * Fills the row from the entry at position and sets a fresh click listener each time the
     * holder is rebound.
     */
    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.contactNumber.setText(contactsList!![position].friendMobile)
        holder.contactName.setText(contactsList!![position].friendName)

        holder.tv_invite.setOnClickListener {
            // Entries with no mobile number do nothing on tap.
            if (contactsList!![position].friendMobile != null)
                shareWhataap(contactsList!![position].friendMobile!!)
        }
    }

    override fun getItemCount(): Int {
        return contactsList!!.size
    }

    /**
     * Offers the business card string to any app that takes plain text through a system chooser;
     * with a null context nothing starts.
     */
    fun share(){
        val share = Intent()
        share.action = Intent.ACTION_SEND
        val businessCard = context?.resources?.getString(R.string.business_card_text)
        share.putExtra(Intent.EXTRA_TEXT, businessCard)
        share.type = "text/plain"
        context?.startActivity(Intent.createChooser(share, "Share via"))
    }

    /**
     * Sends a fixed plain-text ACTION_SEND intent limited to the com.whatsapp package; with a null
     * context nothing starts.
     */
    fun shareWhataap(smsNumber: String) {
        val uri = Uri.parse("smsto:$smsNumber")
        val i = Intent(Intent.ACTION_SEND, uri)
        i.putExtra(Intent.EXTRA_TEXT, "message")
        i.setPackage("com.whatsapp")
        i.type = "text/plain"
        context?.startActivity(i)
    }

    /**
     * Looks up the row's TextViews once per inflated view, so later binds do not search the layout
     * again.
     */
    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameLetters: TextView = itemView.findViewById(R.id.nameLetters)
        var contactNumber: TextView = itemView.findViewById(R.id.contactNumber)
        var contactName: TextView = itemView.findViewById(R.id.contactName)
        var tv_invite: TextView = itemView.findViewById(R.id.tv_invite)
    }

}
