/*
 * Shows one row for each member who has a balance to pay. Each row holds the member's name
 * followed by the lowercased "will pay" string, the amount, and a nested vertical list of
 * recipients. The nested list is drawn by SplitwiseMemberWhoPayAdapter from the item's paidToList,
 * which must be non-null.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Models.SplitwisePaidModal
import com.quanevel.JebKhata.R

import java.text.DecimalFormat
import java.util.ArrayList

class SplitwiseOutputAdapter(val context: Context, var splitWisePaidList: ArrayList<SplitwisePaidModal>) : RecyclerView.Adapter<SplitwiseOutputAdapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.splitwise_output_recycler_row, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return splitWisePaidList.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // For a member named A, this reads "A " followed by the lowercased willPay string
        // resource.
        holder.userName.text = splitWisePaidList.get(position).name + " " + context.resources.getString(R.string.willPay).toLowerCase()

        val df = DecimalFormat("0.#")
        // balanceToPay keeps at most one decimal place, so 40.0 shows as "40".
        holder.amount.text = df.format(splitWisePaidList.get(position).balanceToPay).toString()

        // A new layout manager and a new inner adapter are set on every bind. A recycled row
        // therefore always shows this position's recipients, not those of the row it last held.
        holder.membersWhoPayRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        holder.membersWhoPayRecycler.adapter = SplitwiseMemberWhoPayAdapter(context, splitWisePaidList.get(position).paidToList!!)


    }

    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        var userName = view.findViewById<TextView>(R.id.userName)
        var amount = view.findViewById<TextView>(R.id.amount)
        var membersWhoPayRecycler = view.findViewById<RecyclerView>(R.id.membersWhoPayRecycler)
    }

}
