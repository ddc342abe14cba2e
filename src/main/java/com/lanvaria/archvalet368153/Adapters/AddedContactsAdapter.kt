/*
 * Shows the contacts picked so far, each row with a name, a phone number and a one- or two-letter
 * initials badge, and lets the user remove one. Removing a row drops it from the shared list and
 * passes its phone number to the RemoveFromAdded listener, so the owner can undo the pick on its
 * side. Only the secondary constructor sets that listener; without it the remove button does
 * nothing.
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

class AddedContactsAdapter() : RecyclerView.Adapter<AddedContactsAdapter.Viewholder>() {

    var context : Context? = null
    var addedContacts : ArrayList<SplitWiseFriendsModal>? = null
    var removeFromAdded : RemoveFromAdded? = null

    constructor(context :Context, addedContacts :ArrayList<SplitWiseFriendsModal> ,removeFromAdded: RemoveFromAdded) : this(){
        this.context = context
        this.addedContacts = addedContacts
        this.removeFromAdded = removeFromAdded
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.added_contacts_row,parent,false)
        return Viewholder(view)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {

        holder.addedFriendName.text = addedContacts!![position].friendName
        holder.addedFriendPhone.text = addedContacts!![position].friendMobile
        deleteFriendFromList(holder.renoveAddedFriend,position)
        getNameChars(position,holder.nameLetters)
    }

    override fun getItemCount(): Int {
        return addedContacts!!.size
    }
    class Viewholder(view : View) : RecyclerView.ViewHolder(view) {
        var addedFriendName = view.findViewById<TextView>(R.id.addedFriendName)
        var addedFriendPhone = view.findViewById<TextView>(R.id.addedFriendPhone)
        var renoveAddedFriend = view.findViewById<ImageView>(R.id.renoveAddedFriend)
        var nameLetters = view.findViewById<TextView>(R.id.nameLetter)
    }

    // Shows the initials of the first two words of the name, or its first letter otherwise
    fun getNameChars(pos :Int,nameLetters :TextView){
        var cleanedName = addedContacts!![pos].friendName!!
        // Punctuation is stripped first, so a name like "(Mary) Jones" becomes "Mary Jones" and
        // shows "MJ" rather than starting with "(".
        cleanedName = cleanedName.replace(Regex("[-+.^:,()&]"),"")

       // Splitting at the first space only keeps every later word in the second part, e.g. "Mary
       // Ann Lee" gives "Mary" and "Ann Lee", so the badge shows "MA".
       var nameParts = cleanedName.split(" ",limit = 2)

        var splittedWords = ""
        if(nameParts.size == 2){
            splittedWords = nameParts[1]
        }
        // Spaces are removed so that a second part starting with a space, as in "John  Smith"
        // (second part " Smith"), still yields "S" and the badge "JS".
        val joinedWords = splittedWords.replace(Regex("[ ]"),"")
        var firstLet = nameParts[0]
        // A missing, one-letter or all-space second part gives a single initial, e.g. "Anna B"
        // shows "A"; this branch takes it from the unstripped name.
        if(splittedWords.length <=1 || joinedWords.isEmpty()){
            firstLet = addedContacts!![pos].friendName!!.substring(0,1).toUpperCase()
            nameLetters.text = firstLet

        }
        else{

            firstLet = "${nameParts[0].substring(0,1).toUpperCase()}${joinedWords.substring(0,1).toUpperCase()}"
            nameLetters.text = firstLet

        }

    }

    fun deleteFriendFromList(deleteBtn: ImageView, pos : Int){
        deleteBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {


                if(removeFromAdded !=null){
                    // The number is read before removeAt, because afterwards pos points to the
                    // next entry or past the end of the list.
                    val phoneNumber = "${addedContacts!![pos].friendMobile}"
                    addedContacts!!.removeAt(pos)
                    removeFromAdded!!.removeAddedContact(phoneNumber)

                    notifyDataSetChanged()
                }
            }

        })

    }
    /**
     * Implemented by the owner of the list to learn which contact was removed, identified by its
     * phone number.
     */
    interface RemoveFromAdded{
        fun removeAddedContact(number :String)
    }
}
