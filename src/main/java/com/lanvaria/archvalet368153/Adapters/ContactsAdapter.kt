/*
 * Shows a list of contacts, each row with a checkbox, the contact's name and number, and initials
 * worked out from the name. Binding reads each model's string flag `checked`, so the row's
 * checkbox follows the model. When the user taps a checkbox, the holder looks for the number in
 * `addedContactsDuumy`. It then updates that same model in `contactsList` and reports "add" or
 * "remove" through `AddFriendsToGroup`. Last, it posts a rebind of the row, so the box always ends
 * up showing the model's state.
 */
package com.lanvaria.archvalet368153.Adapters

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R
import net.igenius.customcheckbox.CustomCheckBox
import unnamed.RandomColors

/**
 * Build this through the four-argument constructor, because `contactsList` is read with `!!` as
 * soon as the list asks for its size.
 */
class ContactsAdapter() : RecyclerView.Adapter<ContactsAdapter.Viewholder>() {

    /**
     * `tag` is "add" or "remove", and name and number come from the tapped model as strings.
     */
    interface AddFriendsToGroup {
        fun addOrRemoveFriendsToGroup(tag: String, name: String, number: String)
    }

    var context: Context? = null
    var contactsList: ArrayList<SplitWiseFriendsModal>? = null
    /**
     * Contacts added before; a tapped contact whose mobile matches one of these is refused, and
     * when this is null no such check is made.
     */
    var addedContactsDuumy: ArrayList<SplitWiseFriendsModal>? = null
    var addFriendsToGroup: AddFriendsToGroup? = null
    var mColorWheel: RandomColors? = null

    constructor(
        context: Context, contactsList: ArrayList<SplitWiseFriendsModal>,
        addedContactsDuumy: ArrayList<SplitWiseFriendsModal>,
        addFriendsToGroup: AddFriendsToGroup
    ) : this() {
        this.context = context
        this.contactsList = contactsList
        this.addedContactsDuumy = addedContactsDuumy
        this.addFriendsToGroup = addFriendsToGroup
        this.mColorWheel = RandomColors()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.contact_list_row,
            parent, false
        )

        return Viewholder(view)
    }

    override fun getItemCount(): Int {
        return contactsList!!.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // `checked` is a string compared ignoring case, so "TRUE" also checks the box and any
        // other value leaves it unchecked.
        holder.selectContactCheckbox.setChecked(contactsList!![position].checked.equals("true", true))
        holder.contactNumber.setText(contactsList!![position].friendMobile)
        holder.contactName.setText(contactsList!![position].friendName)
        // Runs after the name is bound and recomputes the initials for this row each time it is
        // bound.
        holder.getNameChars()


    }

    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameLetters: TextView
        var contactNumber: TextView
        var contactName: TextView
        var selectContactCheckbox: CustomCheckBox

        init {
            nameLetters = itemView.findViewById(R.id.nameLetters)
            contactNumber = itemView.findViewById(R.id.contactNumber)
            contactName = itemView.findViewById(R.id.contactName)
            selectContactCheckbox = itemView.findViewById(R.id.selectContactCheckbox)

            //if checkbox clicked
            selectContactCheckbox.setOnCheckedChangeListener(object :
                CustomCheckBox.OnCheckedChangeListener {
                override fun onCheckedChanged(box: CustomCheckBox, isChecked: Boolean) {
                    // `setChecked` during binding also fires this listener, but without a press,
                    // so rebinds caused by the posted `notifyItemChanged` never report again.
                    if (box.isPressed()) { //this part is to disable onclick on checkbox view when we call Handler().post on below function
                        if (isChecked) {
                            if (addedContactsDuumy != null) {
                                var addedFRiendAlready = false
                                // The loop checks every entry, comparing mobile numbers ignoring
                                // case; one match is enough to refuse.
                                for (i in addedContactsDuumy!!.indices) {
                                    if (contactsList!![adapterPosition].friendMobile!!.equals(addedContactsDuumy!![i].friendMobile, true)) {
                                        addedFRiendAlready = true
                                    }
                                }
                                if (!addedFRiendAlready) {
                                    contactsList!![adapterPosition].checked = "true"
                                    if (addFriendsToGroup != null) {
                                        addFriendsToGroup!!.addOrRemoveFriendsToGroup("add", contactsList!![adapterPosition].friendName.toString() , contactsList!![adapterPosition].friendMobile.toString())
                                    }
                                } else {
                                    // The model stays unchecked here, so the rebind posted below
                                    // turns the box the user just ticked back off.
                                    Toast.makeText(context, "This contact is already added by you", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                contactsList!![adapterPosition].checked = "true"
                                if (addFriendsToGroup != null)  {
                                    addFriendsToGroup!!.addOrRemoveFriendsToGroup("add", contactsList!![adapterPosition].friendName.toString() , contactsList!![adapterPosition].friendMobile.toString())
                                }
                            }

                        } else {
                            contactsList!![adapterPosition].checked = "false"
                            if (addFriendsToGroup != null) {
                                addFriendsToGroup!!.addOrRemoveFriendsToGroup("remove", contactsList!![adapterPosition].friendName.toString() , contactsList!![adapterPosition].friendMobile.toString())
                            }
                        }
                        // The rebind is posted to run after this listener returns, so the view is
                        // redrawn from the updated model.
                        Handler().post(Runnable { notifyItemChanged(adapterPosition) })
                    }
                }
            })
        }

        /**
         * Strips the characters `-+.^:,()&`, then splits once on the first space, so "Jo-Ann Mary
         * Smith" becomes "JoAnn" and "Mary Smith", which gives "JM".
         */
        fun getNameChars() {
            // split the cleaned name into at most first name and the rest
            val str_array: Array<String?> =
                contactsList!![adapterPosition].friendName!!.replace("[-+.^:,()&]".toRegex(), "").split(" ".toRegex(), 2)
                    .toTypedArray()

            var lastNamee: String? = ""
            if (str_array.size == 2) {
                lastNamee = str_array.get(1)
            }
            // Removes the spaces left in the remainder, so a part made only of spaces becomes
            // empty.
            val lastName: String? = lastNamee!!.replace("[ ]".toRegex(), "")
            val firstName = str_array.get(0)

            // A remainder of one character takes the single-letter path: "Ravi K" gives "R".
            if (lastNamee.toString().length > 1) {
                try {
                    nameLetters.setText("${firstName!!.substring(0, 1).toUpperCase()}${lastName.toString().trim().substring(0,1).toUpperCase() }")
                } catch (e: Exception) {
                    nameLetters.setText("${contactsList!![adapterPosition].friendName!!.substring(0, 1).toUpperCase()}")
                }
            }
            else {
                // Names with no space, such as "Jo", take this branch and give "J".
                nameLetters.setText("${contactsList!![adapterPosition].friendName!!.substring(0, 1).toUpperCase()}")
            }
        }
    }

}
