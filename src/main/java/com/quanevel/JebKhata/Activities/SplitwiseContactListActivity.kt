/*
 * Lets the user pick friends from the device's phone contacts or type one in by hand, then hands
 * the chosen list back through an event bus. onCreate loads the contacts into a deduplicating set,
 * wires the buttons, builds the horizontal picked-friends strip and installs the search watcher.
 * It then merges in the friends passed in the "addedContacts" extra, and that step needs both
 * adapters to exist already. The contact adapter reports toggles through
 * addOrRemoveFriendsToGroup, and the picked-friends adapter reports removals through
 * removeAddedContact; each updates the visible lists and their full copies. Saving posts the full
 * picked list and closes the screen without a transition animation.
 */
package com.quanevel.JebKhata.Activities

import android.app.Dialog
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanevel.JebKhata.EventBus.Events
import com.quanevel.JebKhata.EventBus.GlobalBus
import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R
import com.lanvaria.archvalet368153.Adapters.AddedContactsAdapter
import com.lanvaria.archvalet368153.Adapters.ContactsAdapter

import androidx.recyclerview.widget.RecyclerView

class SplitwiseContactListActivity : AppCompatActivity(), View.OnClickListener,
ContactsAdapter.AddFriendsToGroup, AddedContactsAdapter.RemoveFromAdded
{
    // Views are looked up lazily on first use, so they must not be touched before setContentView
    // runs in onCreate.
    private val addUserManuallyBtn: View by lazy { findViewById<View>(R.id.addUserManuallyBtn) }
    private val saveBtn: View by lazy { findViewById<View>(R.id.saveBtn) }
    private val backBtn: View by lazy { findViewById<View>(R.id.backBtn) }
    private val contactsRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.contactsRecycler) }
    private val addedContactsRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.addedContactsRecycler) }
    private val searchContactEdt: EditText by lazy { findViewById<EditText>(R.id.searchContactEdt) }

    // The "Dummy"/"Duumy" lists keep the unfiltered data while the visible lists follow the search
    var contactsList = ArrayList<SplitWiseFriendsModal>()
    var contactsListDummy = ArrayList<SplitWiseFriendsModal>()
    // Collects contacts while the provider is read, so entries the model treats as equal appear
    // only once; the set's iteration order, not the provider's, decides the list order.
    var contactsHashSet = HashSet<SplitWiseFriendsModal>()
    var addedContacts = ArrayList<SplitWiseFriendsModal>()
    var addedContactsDuumy = ArrayList<SplitWiseFriendsModal>()

    // Scratch state used only while fetchContacts walks the provider rows; name and phonenumber
    // hold the current row's values.
    var cursor: Cursor? = null
    // Friends passed in by the opening screen; the cast assumes the extra is present and holds a
    // list of this model.
    var addedContactsList: ArrayList<SplitWiseFriendsModal> ?= null
    var name: String? = null
    var phonenumber: String? = null

    var contactsAdapter: ContactsAdapter ?= null
    var addedContactsAdapter: AddedContactsAdapter ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splitwise_contact_list)

        // The order matters: saveAddedContacts matches against contactsList and calls both
        // adapters with !!, so fetchContacts and setAddedContactsRecycler must run before it.
        fetchContacts()
        clickListeners()
        setAddedContactsRecycler()
        searchContacts()
        saveAddedContacts()

    }

    private fun saveAddedContacts() {
        addedContactsList = intent.getSerializableExtra("addedContacts") as ArrayList<SplitWiseFriendsModal>

        // Both the visible and full picked lists start with the passed-in friends, so pressing
        // back with any of them present shows the confirm dialog.
        addedContactsDuumy.addAll(addedContactsList!!)
        addedContacts.addAll(addedContactsList!!)

        // Mark contacts that were already chosen before as checked
        for(i in 0..addedContactsList!!.size - 1){
            for(j in 0..contactsList.size - 1){
                if(addedContactsList!!.get(i).friendMobile!!.equals(contactsList.get(j).friendMobile, true)
                    && addedContactsList!!.get(i).friendName!!.equals(contactsList.get(j).friendName, true)){
                    contactsList.get(j).checked = "true"
                    // Index j is valid in the full list too, because both lists were filled from
                    // the same set in the same order and no search has run yet.
                    contactsListDummy.get(j).checked = "true"
                    break
                }
            }
        }
        addedContactsAdapter!!.notifyDataSetChanged()
        contactsAdapter!!.notifyDataSetChanged()
        checkAddedRecyclerVisibility()
    }

    private fun clickListeners() {
        addUserManuallyBtn.setOnClickListener(this)
        saveBtn.setOnClickListener(this)
        backBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if(v == addUserManuallyBtn){
            showAddUserDialog()
        }else if(v == saveBtn){
            sendContactsToPreviousActivity()
            // Posts before finishing so the list is sent as this screen closes;
            // overridePendingTransition(0,0) suppresses the closing animation.
            finish()
            this.overridePendingTransition(0,0)
        }else if(v == backBtn){
            // Leaves at once only when nothing is picked; otherwise it asks first, since picks are
            // sent back only when Save is pressed.
            if(addedContactsDuumy.size == 0){
                onBackPressed()
                this.overridePendingTransition(0,0)
            }else
                showAlert()
        }
    }

    // Yes leaves and discards unsaved picks; Cancel does nothing, and setCancelable(false) stops
    // the back key or an outside tap from closing the dialog.
    private fun showAlert() {
        var builder = AlertDialog.Builder(this)
        builder.setTitle("back")
        builder.setMessage("Do you want to go back...")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, i ->
            onBackPressed()
            this.overridePendingTransition(0,0)
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface, i ->

        })
        var alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog!!.show()
    }

    // Reads every phone row; a row with no display name or number is skipped by the continue in
    // the elvis. Spaces and dashes are stripped, e.g. "98-765 43210" becomes "9876543210".
    private fun fetchContacts(){
        cursor = getContentResolver()
            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,null)

        while (cursor!!.moveToNext()) {
            name = cursor!!.getString(cursor!!.getColumnIndex((ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))) ?: continue
            phonenumber = cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: continue
            phonenumber = phonenumber!!.replace(" ", "")
            phonenumber = phonenumber!!.replace("-", "")
            // Each contact starts unchecked; saveAddedContacts later marks the ones already
            // picked.
            contactsHashSet.add(SplitWiseFriendsModal(name!!,phonenumber!!,"false"))
        }

        cursor!!.close()

        setContactsAdapter()
    }

    private fun setContactsAdapter() {
        contactsList.addAll(contactsHashSet)
        contactsListDummy.addAll(contactsHashSet)
        contactsRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The contact adapter is given the full picked list, not the search-filtered one.
        contactsAdapter = ContactsAdapter(this, contactsList, addedContactsDuumy, this)
        contactsRecycler.adapter = contactsAdapter
    }

    // The tag "add", in any case, puts the friend at the front of both picked lists and shows the
    // strip. Any other tag removes the first entry with that number from each list, comparing
    // numbers ignoring case.
    override fun addOrRemoveFriendsToGroup(tag: String, name: String, number: String) {
        if(tag.equals("add", true)){
            if(addedContactsRecycler.visibility == View.GONE){
                addedContactsRecycler.visibility = View.VISIBLE
            }
            // Two separate objects are created, so the visible and full picked lists never share
            // an entry.
            addedContacts.add(0,SplitWiseFriendsModal(name, number, "true"))
            addedContactsDuumy.add(0,SplitWiseFriendsModal(name, number, "true"))
        }else{
            // Removal goes by number only: if two picked entries share a number, only the first
            // one in each list is removed.
            for(i in 0..addedContacts.size - 1){
                if(addedContacts.get(i).friendMobile.equals(number, true)){
                    addedContacts.removeAt(i)
                    break
                }
            }
            for(i in 0..addedContactsDuumy.size - 1){
                if(addedContactsDuumy.get(i).friendMobile.equals(number, true)){
                    addedContactsDuumy.removeAt(i)
                    break
                }
            }
            checkAddedRecyclerVisibility()
        }
        // Only the picked-friends adapter is notified here; the contact list is not refreshed by
        // this method.
        addedContactsAdapter!!.notifyDataSetChanged()
    }

    private fun setAddedContactsRecycler() {
        addedContactsRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        addedContactsAdapter = AddedContactsAdapter(this, addedContacts, this)
        addedContactsRecycler.adapter = addedContactsAdapter
    }

    // Called from the picked strip. Unchecks the first visible contact with that number,
    // refreshing only its row, and its full-list twin; it then removes the first entry with that
    // number from addedContactsDuumy only.
    override fun removeAddedContact(number: String) {
        for(i in 0..contactsList.size - 1){
            if(contactsList.get(i).friendMobile.equals(number, true)){
                contactsList.get(i).checked = "false"
                // contactsList may be filtered, so the same index does not always match in the full list
                contactsListDummy.firstOrNull { it.friendMobile.equals(number, true) }?.checked = "false"
                contactsAdapter!!.notifyItemChanged(i)
                break
            }
        }
        for(i in 0..addedContactsDuumy.size - 1){
            if(addedContactsDuumy.get(i).friendMobile.equals(number, true)){
                addedContactsDuumy.removeAt(i)
                break
            }
        }
        checkAddedRecyclerVisibility()
    }

    // Visibility follows the visible picked list, which may be search-filtered, not the full one.
    private fun checkAddedRecyclerVisibility() {
        if(addedContacts.size == 0){
            addedContactsRecycler.visibility = View.GONE
        }else{
            addedContactsRecycler.visibility = View.VISIBLE
        }
    }

    private fun searchContacts() {
        searchContactEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            // Filtering runs on every text change; clearing the field restores both full lists.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.toString().length > 0){
                    searchIfTextInEditFiled(s.toString())
                }else{
                    searchIfEmptyEditField()
                }
            }
        })
    }

    // Keeps entries whose name or number contains the query as a case-insensitive substring,
    // applied to both the contact and picked lists; e.g. query "987" keeps any number containing
    // "987". The filtered lists reuse the full lists' objects, so checking a shown contact also
    // marks it in the full list.
    private fun searchIfTextInEditFiled(query: String) {
        contactsList.clear()
        for(i in contactsListDummy){
            if(i.friendMobile!!.toLowerCase().contains(query.toLowerCase()) ||
                    i.friendName!!.toLowerCase().contains(query.toLowerCase()))
            {
                contactsList.add(i)
            }
        }
        contactsAdapter!!.notifyDataSetChanged()

        addedContacts.clear()
        for(i in addedContactsDuumy){
            if(i.friendMobile!!.toLowerCase().contains(query.toLowerCase()) ||
                    i.friendName!!.toLowerCase().contains(query.toLowerCase()))
            {
                addedContacts.add(i)
            }
        }
        addedContactsAdapter!!.notifyDataSetChanged()
    }

    private fun searchIfEmptyEditField() {
        // Refills from the full copies, so picks made during a search reappear, because they were
        // added to both lists.
        contactsList.clear()
        contactsList.addAll(contactsListDummy)
        contactsAdapter!!.notifyDataSetChanged()

        addedContacts.clear()
        addedContacts.addAll(addedContactsDuumy)
        addedContactsAdapter!!.notifyDataSetChanged()
        checkAddedRecyclerVisibility()
    }

    // Shows an untitled dialog with a transparent background. Add checks, in order, for a
    // non-blank name, a non-blank mobile, and a mobile of at least 10 characters after trimming;
    // on the first failure it shows a toast and keeps the dialog open.
    private fun showAddUserDialog() {
        var dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.add_user_dialog)
        dialog.findViewById<Button>(R.id.addBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(dialog.findViewById<EditText>(R.id.enterFriendName).text.toString().trim().length == 0){
                    Toast.makeText(this@SplitwiseContactListActivity, "Enter friend name", Toast.LENGTH_SHORT).show()
                }else if(dialog.findViewById<EditText>(R.id.enterFriendMobile).text.toString().trim().length == 0){
                    Toast.makeText(this@SplitwiseContactListActivity, "Enter friend mobile no", Toast.LENGTH_SHORT).show()
                }else if(dialog.findViewById<EditText>(R.id.enterFriendMobile).text.toString().trim().length < 10){
                    Toast.makeText(this@SplitwiseContactListActivity, "Enter valid mobile no", Toast.LENGTH_SHORT).show()
                }else{
                    // A hand-added friend goes to the front of both picked lists with checked
                    // "false" and is not added to the contact list.
                    addedContacts.add(0,
                        SplitWiseFriendsModal(dialog.findViewById<EditText>(R.id.enterFriendName).text.toString().trim(),
                                        dialog.findViewById<EditText>(R.id.enterFriendMobile).text.toString().trim(),"false"))

                    addedContactsDuumy.add(0,
                        SplitWiseFriendsModal(dialog.findViewById<EditText>(R.id.enterFriendName).text.toString().trim(),
                                dialog.findViewById<EditText>(R.id.enterFriendMobile).text.toString().trim(),"false"))

                    addedContactsAdapter!!.notifyDataSetChanged()

                    if(addedContactsRecycler.visibility == View.GONE){
                        addedContactsRecycler.visibility = View.VISIBLE
                    }
                    dialog.dismiss()
                }

            }

        })
        dialog.show()
    }

    // Posts the full picked list, so every pick is returned whatever the search field currently
    // shows.
    public fun sendContactsToPreviousActivity() {
        GlobalBus.bus!!.post(Events.ActivityActivityData(addedContactsDuumy))
    }
}
