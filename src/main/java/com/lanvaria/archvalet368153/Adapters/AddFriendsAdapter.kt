/*
 * Shows a list of friends, each row with a name, a mobile number and a delete button, and lets the
 * user remove entries. The adapter works on the very list passed in, so a removal here also
 * changes the caller's list.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R

class AddFriendsAdapter(val context :Context, var friendsList :ArrayList<SplitWiseFriendsModal>) : RecyclerView.Adapter<AddFriendsAdapter.Viewholder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_friends_row,parent,false)
        return Viewholder(view)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.friendName.text = friendsList.get(position).friendName
        holder.friendMobile.text = friendsList.get(position).friendMobile
        // The click listener captures this row's position at bind time. Each delete rebinds all
        // rows, so the listeners then get the shifted positions.
        deleteFriendFromList(holder.deleteBtn, position)
    }

    override fun getItemCount(): Int {
        return friendsList.size
    }
    class Viewholder(view :View) : RecyclerView.ViewHolder(view){
        var friendName = view.findViewById<TextView>(R.id.friendName)
        var friendMobile = view.findViewById<TextView>(R.id.friendMobile)
        var deleteBtn = view.findViewById<ImageView>(R.id.deleteBtn)
    }

    fun deleteFriendFromList(deleteBtn :ImageView,pos :Int){

        deleteBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Removal and the full refresh must go together; without notifyDataSetChanged the
                // list and the shown rows would disagree.
                friendsList.removeAt(pos)

                notifyDataSetChanged()
            }

        })

    }
}
