/*
 * Shows the members of a group, each with the amount they paid, the amount they still owe and the
 * amount still owed to them. The signed-in user's row reads "You"; the match is true when the
 * member's phone contains the mobile number saved in preferences. Other rows show app_username
 * when it holds a real value, and name otherwise. Each member must have a non-null phone, because
 * the bind step asserts it.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.CustomViews.CustomTextview
import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector

import java.text.DecimalFormat
import java.util.ArrayList

class SplitwiseMemberListAdapter(val context: Context, var memberList: ArrayList<MembersModal>) : RecyclerView.Adapter<SplitwiseMemberListAdapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.splitwise_member_list_row, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return memberList.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {

        // The saved mobile number is read again on every bind, not cached in the adapter.
        val userPhone=PreferenceConnector.getInstance(context).loadSavedPreferences("mobile","")
        val memberPhone=memberList.get(position).phone!!

        // The signed-in user is matched by phone number and shown as "You"
        if(memberPhone.contains(userPhone)){
            holder.memberName.text = "You"
        }else {
            // A null app_username, an empty one, or the literal text "null" in any case all fall
            // back to name.
            if(memberList.get(position).app_username!=null&&!memberList.get(position).app_username.equals("",true)&&!memberList.get(position).app_username.equals("null",true)) {
                holder.memberName.text = memberList.get(position).app_username
            }else{
                holder.memberName.text = memberList.get(position).name
            }
        }
        // At most one decimal place is kept and a trailing zero is dropped: 12.34 shows as "12.3"
        // and 5.0 as "5".
        val df = DecimalFormat("0.#")
        holder.totalPaidByMember.text = df.format(memberList.get(position).totalPaid).toString()
        holder.willPayByaMember.text = df.format(memberList.get(position).balanceLeftToPay).toString()
        holder.willGetByaMember.text = df.format(memberList.get(position).balanceLeftToGet).toString()

    }

    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        var memberName = view.findViewById<CustomTextview>(R.id.memberName)
        var totalPaidByMember = view.findViewById<CustomTextview>(R.id.totalPaidByMember)
        var willPayByaMember = view.findViewById<CustomTextview>(R.id.willPayByaMember)
        var willGetByaMember = view.findViewById<CustomTextview>(R.id.willGetByaMember)

    }

}
