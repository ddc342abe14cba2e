/*
 * Shows a list of groups as cards. Each card has the group's creation date reformatted, its name
 * capitalized, a summary of its members, a disabled background when status is "1", and an admin
 * label when the saved user id matches the group's user_id. RecyclerView inflates a row through
 * onCreateViewHolder, where Viewholder looks up the views once, and then fills it from list
 * through onBindViewHolder. Tapping a card opens the transactions screen for that group, passing
 * its id, name and user_id as extras. The context must be an Activity, because the click handler
 * casts it to one.
 */
package com.lanvaria.archvalet368153.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Activities.SplitwiseTransectionsActivity
import com.quanevel.JebKhata.Models.MyGroupsModal.MyGroupsModalData
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * list is read when a row is bound and again when a card is clicked, so a click uses whatever item
 * sits at that index at tap time.
 */
class MySplitwiseAdapter(val context: Context, var list: ArrayList<MyGroupsModalData>) : RecyclerView.Adapter<MySplitwiseAdapter.Viewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySplitwiseAdapter.Viewholder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.my_split_wises_row, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MySplitwiseAdapter.Viewholder, position: Int) {


        val inputDateStr = list!!.get(position).created_at

        var date: Date? = null
        // created_at must match this pattern. If parsing fails, the stack trace is printed, date
        // stays null and the row shows no date.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


        try {
            date = inputFormat.parse(inputDateStr.toString())
        } catch (e: ParseException) {
            e.printStackTrace()

        }

        // The day, the abbreviated month name and the four-digit year are joined by dashes. When
        // parsing failed, the date text is set to an empty string, so a recycled row never keeps
        // the previous group's date.
        val outputFormat = SimpleDateFormat("dd-MMM-yyyy")
        val outputDateStr = if (date != null) outputFormat.format(date) else ""

        holder.groupdate?.text = outputDateStr


        holder.groupName?.text = getCapsSentences(list!!.get(position).name)

        // groups_users must hold at least one user, or get(0) throws. With three users, the first
        // named A, this reads "A and 2 others joined". With one user, it reads "and 0 others".
        holder.groupMembers?.text = list!!.get(position).groups_users.get(0).name + " and " + (list!!.get(position).groups_users.size - 1) + " others joined"

        // Both branches set a colour, because a recycled card would otherwise keep the previous
        // row's background. The admin label below is set in both cases for the same reason.
        if (list!!.get(position).status.equals("1", ignoreCase = true)) {
            holder.mySplitwiseLyt.setCardBackgroundColor(context.resources.getColor(R.color.disabledColor))
        } else {
            holder.mySplitwiseLyt.setCardBackgroundColor(context.resources.getColor(R.color.white))
        }

        // The admin label is shown only for groups created by the signed-in user
        if (PreferenceConnector.instance.loadSavedPreferences("userid", "").toString().equals(list.get(position).user_id.toString(), ignoreCase = true)) {
            holder.txtAdmin?.visibility = View.VISIBLE
        } else {
            holder.txtAdmin?.visibility = View.GONE
        }

        // The listener captures this bind's position and is replaced on every bind.
        holder.mySplitwiseLyt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (context as Activity).startActivity(Intent(context, SplitwiseTransectionsActivity::class.java).putExtra("group_id", list.get(position).id.toString()).putExtra("group_name", list.get(position).name).putExtra("user_id", list.get(position).user_id.toString()))
                (context as Activity).overridePendingTransition(0, 0)
            }

        })

    }

    // Lower-cases the name and capitalizes the first letter of each space-separated word
    private fun getCapsSentences(tagName: String): String {
        val groupName = tagName.toLowerCase()
        // "weekend TRIP" becomes "Weekend Trip". Empty pieces from repeated spaces are skipped, so
        // runs of spaces collapse to one. A name that starts with spaces keeps a single leading
        // space, because the first word then has an index above 0.
        val sentences = groupName.split(" ")
        val stringBuilder = StringBuilder()

        for (index in sentences.indices) {
            val sentence = sentences[index]
            if (index > 0 && sentence.isNotEmpty()) {
                stringBuilder.append(" ")
            }
            if (sentence.isNotEmpty()) {
                stringBuilder.append(sentence.substring(0, 1).toUpperCase() + sentence.substring(1))
            }
        }
        return stringBuilder.toString()
    }

    /**
     * The child views are looked up once, when the row is inflated, and reused on every bind.
     */
    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        var mySplitwiseLyt = view.findViewById<CardView>(R.id.mySplitwiseLyt)
        var groupName = view.findViewById<TextView>(R.id.groupName)
        var groupMembers = view.findViewById<TextView>(R.id.groupMembers)
        var txtAdmin = view.findViewById<TextView>(R.id.txtAdmin)
        var groupdate = view.findViewById<TextView>(R.id.groupdate)
    }

}
