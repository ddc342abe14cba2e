/*
 * Lists, inside one output row, the members a payer pays to, each with the amount that member
 * gets. The signed-in user is shown as "You" when the member's phone contains the saved mobile
 * number; other members show app_username or name. Preferences are read through
 * SwipeHelper.context, not through the context passed to this adapter. phone must be non-null for
 * every member.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.Utils.SwipeHelper

import java.text.DecimalFormat
import java.util.ArrayList

class SplitwiseMemberWhoPayAdapter(val context: Context, var memberList: ArrayList<MembersModal>) : RecyclerView.Adapter<SplitwiseMemberWhoPayAdapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.members_who_pay_row, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return memberList.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {

        val userPhone=PreferenceConnector.getInstance(SwipeHelper.context).loadSavedPreferences("mobile","")
        val memberPhone=memberList.get(position).phone!!

        // The signed-in user is matched by phone number and shown as "You"
        if(memberPhone.contains(userPhone)){
            holder.memberName.text = "You"
        }else {
            // The plain name is shown when app_username is null, empty or equals "NULL" in any case.
            if(!memberList.get(position).app_username.isNullOrEmpty()&&!memberList.get(position).app_username.equals("NULL",true)) {
                holder.memberName.text = memberList.get(position).app_username
            }else{
                holder.memberName.text = memberList.get(position).name
            }
        }
        val df = DecimalFormat("0.#")

        // The amount comes from balanceGet, formatted with at most one decimal place, so 7.25
        // shows as "7.2" and 3.0 as "3".
        holder.paidAmount.text = df.format(memberList.get(position).balanceGet).toString()

    }

    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        var memberName = view.findViewById<TextView>(R.id.memberName)
        var paidAmount = view.findViewById<TextView>(R.id.paidAmount)

    }

}
