/*
 * Binds each transaction model in the list to one row inflated from splitwise_transections_row,
 * which shows a display name, a currency-prefixed amount, the message and a reformatted creation
 * time. RecyclerView calls onCreateViewHolder to inflate a row and cache its four text views in
 * Viewholder. It then calls onBindViewHolder with a position to fill those views from the list
 * entry at that position, and getItemCount sets the range of valid positions.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.CustomViews.CustomTextview
import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * The adapter reads the list it is given, and because the list is a var, RecyclerView only sees a
 * new or changed list after a notify call.
 */
class SplitwiseTransectionsAdapter(
    val context: Context,
    var splitWiseTransectionList: ArrayList<SplitwiseTransectionsModal>
) :
    RecyclerView.Adapter<SplitwiseTransectionsAdapter.Viewholder>() {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.splitwise_transections_row, parent, false)
        return Viewholder(view)

    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // app_username is shown only when it is non-null and not empty. Otherwise name is shown.
        if (splitWiseTransectionList.get(position).app_username!=null&&!splitWiseTransectionList.get(position).app_username.equals("",true)){
            holder.nameTransection.setText(splitWiseTransectionList.get(position).app_username)
        }else{
            holder.nameTransection.setText(splitWiseTransectionList.get(position).name)
        }

        // The saved currency preference is joined directly to the amount with no separator, so a
        // currency of "$" and an amount of 250 show as "$250".
        holder.amountTransection.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency","")+splitWiseTransectionList.get(position).amount)
        holder.messageTransection.setText(splitWiseTransectionList.get(position).msg)

        // created_at must match this 24-hour pattern. A parse failure is only logged, date stays
        // null and the row shows no date.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = inputFormat.parse(splitWiseTransectionList.get(position).created_at.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The 12-hour pattern with a marker turns a parsed time of 14:30:00 into 02:30 PM, with
        // the day, short month and two-digit year in front.
        val outputFormat = SimpleDateFormat("dd MMM yy hh:mm aa")
        val formatted = if (date != null) outputFormat.format(date) else ""
        holder.dateTransection.setText(formatted)

    }


    override fun getItemCount(): Int {
        return splitWiseTransectionList.size
    }

    /**
     * Each lookup runs once per inflated row, so rebinding a recycled row needs no view search.
     */
    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {



        var  nameTransection = view.findViewById<CustomTextview>(R.id.nameTransection)
        var amountTransection = view.findViewById<CustomTextview>(R.id.amountTransection)
        var dateTransection = view.findViewById<CustomTextview>(R.id.dateTransection)
        var messageTransection = view.findViewById<CustomTextview>(R.id.messageTransection)

    }
}
