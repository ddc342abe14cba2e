/*
 * Builds a new shared-expense group from a name and a set of phone contacts, then opens that
 * group's transactions screen. Contacts are picked on a separate contact-list screen, which opens
 * only after READ_CONTACTS is granted. The picked contacts come back as an event on GlobalBus,
 * which replaces friendList and rebuilds the list view. Creating takes two chained calls:
 * createGroup posts the name and stores the returned group and admin ids, then addUsersToGroup
 * posts the prepared member numbers for that group id. Only when the second call reports status
 * true does the activity hand the ids to SplitwiseTransectionsActivity and finish; any other
 * outcome leaves it open with a toast.
 */
package com.quanevel.JebKhata.Activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.EventBus.Events
import com.quanevel.JebKhata.EventBus.GlobalBus
import com.quanevel.JebKhata.Loader.Loader
import com.quanevel.JebKhata.Models.AddUsersToGroup.UserDetailModal
import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.WebServices.ApiClient
import com.quanevel.JebKhata.WebServices.ApiService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import com.lanvaria.archvalet368153.Adapters.AddFriendsAdapter
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for its own three controls, which onClick tells apart by comparing
 * the clicked view.
 */
class CreateSplitwiseActivity : AppCompatActivity(), View.OnClickListener {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var addFriendsAdapter: AddFriendsAdapter? = null
    /**
     * Contacts picked on the contact-list screen. getContacts replaces the whole list, it is sent
     * back to that screen as the addedContacts extra, and it must be non-empty before a group can
     * be created.
     */
    private var friendList: ArrayList<SplitWiseFriendsModal> = ArrayList()
    /**
     * Members sent in the last addUsersToGroup request. It stays empty until that request has been
     * built, so the back button asks for confirmation only after a create attempt has reached the
     * member step.
     */
    private val addedUsers: ArrayList<UserDetailModal> = ArrayList()
    /**
     * Both stay empty until createGroup gets a successful reply. A non-empty groupId is what makes
     * a later tap skip creating the group again.
     */
    var groupId = ""
    var adminId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Registered here and unregistered only in onDestroy, so the contacts event still arrives
        // while the contact-list screen is on top of this one.
        GlobalBus.bus!!.register(this)
        setContentView(R.layout.activity_create_splitwise)
        clickListeners()


    }

    private fun clickListeners() {
        findViewById<LinearLayout>(R.id.addToGroupLyt).setOnClickListener(this)
        findViewById<TextView>(R.id.createGroupBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.backbtn).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so coming back from the contact list or from settings logs the
        // screen again.
        firebaseAnalytics!!.setCurrentScreen(this, "Create Splitwise Screen", "Create Splitwise Screen")
    }


    override fun onClick(v: View?) {
        // Each branch looks its view up again and matches it by equality against the clicked view.
        when (v) {
            findViewById<LinearLayout>(R.id.addToGroupLyt)->
            {
                requestPermission()
            }
            findViewById<ImageView>(R.id.backbtn)->
            {
                // The confirmation appears only once addUsersToGroup has filled addedUsers. Before
                // that, back leaves at once with no dialog and no transition animation.
                if (addedUsers.size != 0){
                    showAlert()
                }else{
                    onBackPressed()
                    overridePendingTransition(0, 0)
                }

            }
            findViewById<TextView>(R.id.createGroupBtn)->
            {
                val splitWiseName = findViewById<EditText>(R.id.splitWiseName).text.toString()
                // Trimming first means a name made only of spaces, for example three blanks, has
                // length 0 and is rejected.
                if (splitWiseName.trim().length<1){
                    Toast.makeText(this,"Please enter group name.", Toast.LENGTH_SHORT).show()
                }else if (friendList.size==0){
                    Toast.makeText(this,"Please add at least on member to group.", Toast.LENGTH_SHORT).show()
                }else{
                    createGroup()
                }
            }
        }

    }

    /**
     * Called for each contacts event. It builds a fresh adapter over the current friendList rather
     * than updating the old one, because getContacts swaps in a new list object.
     */
    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.friendsRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        addFriendsAdapter = AddFriendsAdapter(this, friendList)
        findViewById<RecyclerView>(R.id.friendsRecycler).adapter = addFriendsAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalBus.bus!!.unregister(this)
    }

    @Subscribe
    fun getContacts(activityActivityMessage: Events.ActivityActivityData) {
        // The event's list replaces the old one outright, so earlier picks stay only if the
        // sending screen includes them again.
        friendList = ArrayList()
        friendList = activityActivityMessage.contacts

        setAdapter()
    }

    /**
     * Asks before leaving once members have been prepared. Yes goes back, Cancel only closes the
     * dialog, and setCancelable(false) means tapping outside or pressing back cannot dismiss it.
     */
    private fun showAlert() {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("back")
        builder.setMessage("Do you want to go back...")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton("Yes") { di, i ->
            onBackPressed()
            overridePendingTransition(0, 0)
        }
        builder.setNegativeButton("Cancel") { di, i ->

        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Shows the loader, then posts the trimmed name with the saved user token sent as a bearer
     * header.
     */
    private fun createGroup() {
        Loader.show(this)
        // A group made by an earlier tap whose members then failed is reused, not made again;
        // addUsersToGroup's callbacks hide the loader.
        if (groupId.isNotEmpty()) return addUsersToGroup()
        val hMap = HashMap<String, Any>()
        hMap["name"] = findViewById<EditText>(R.id.splitWiseName).text.toString().trim()
        val mApiService: ApiService = ApiClient.getApiWithToken()!!
        mApiService.createGroup(
            hMap,
            "application/json",
            "Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}"
        ).enqueue(
            object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>?,
                    response: Response<JsonObject?>?
                ) {
                    // The loader is hidden as soon as this reply arrives, before addUsersToGroup
                    // starts its own request.
                    Loader.hide()
                    // Only HTTP 200 counts here; any other successful code falls to the else
                    // branch and its error toast.
                    if (response != null && response.isSuccessful() && response.code() === 200) {
                        if (response.body() != null){
                            if (response.body()!!.get("status").asBoolean) {
                                // data.id and data.user_id are kept in fields so that a retry and
                                // the next screen can use them.
                                groupId = response.body()!!.getAsJsonObject("data").get("id").asString
                                adminId = response.body()!!.getAsJsonObject("data").get("user_id").asString
                                addUsersToGroup()
                            } else {
                                // The server's Message text is shown when present. A missing key
                                // or a non-string value throws, and the catch shows the generic
                                // string instead.
                                try {
                                    Toast.makeText(
                                        this@CreateSplitwiseActivity,
                                        response.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                                    ).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Toast.makeText(
                                        this@CreateSplitwiseActivity,
                                        resources.getString(R.string.something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()

                                }
                            }
                        }else{
                            // The body is null in this branch, so the !! throws and the catch
                            // shows the generic message.
                            try {
                                Toast.makeText(
                                    this@CreateSplitwiseActivity,
                                    response.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(
                                    this@CreateSplitwiseActivity,
                                    resources.getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()

                            }
                        }

                    } else {
                        // For an unsuccessful Retrofit response body() is null, so the !! throws
                        // and the generic message is shown. Only a successful non-200 reply can
                        // show the server's Message here.
                        try {
                            Toast.makeText(
                                this@CreateSplitwiseActivity,
                                response?.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                this@CreateSplitwiseActivity,
                                resources.getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                }

                // Reached on network or conversion failure. groupId is still empty, so the next
                // tap tries creating the group again.
                override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
                    Loader.hide()
                    Toast.makeText(
                        this@CreateSplitwiseActivity,
                        resources.getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        )
    }

    /**
     * Rebuilds the member list from friendList and posts it with groupId. It runs only after
     * groupId is set, either from createGroup's reply or from an earlier successful creation.
     */
    private fun addUsersToGroup() {
        addedUsers.clear()
        for (i in friendList.indices){
            // Numbers without a leading plus get the saved country_code put in front. For example,
            // 9876543210 with country_code +91 becomes +919876543210. Numbers that already start
            // with a plus are kept as they are.
            val number = if (friendList[i].friendMobile.toString().startsWith("+"))
                friendList[i].friendMobile.toString() else PreferenceConnector.getInstance(this).loadSavedPreferences("country_code", "")+ friendList[i].friendMobile
            // Any number containing the saved own mobile is left out, so the creator is not sent
            // as a member of their own group.
            if (!number.contains(PreferenceConnector.instance.loadSavedPreferences("mobile", ""))){
                // Cleared above, so a retry sends only the friends now in the list.
                addedUsers.add(UserDetailModal(groupId, friendList[i].friendName.toString(), number))
            }
        }
        val hMap = HashMap<String, Any>()
        hMap["group_id"] = groupId
        // The UserDetailModal list goes into the map as is, and each entry also carries groupId.
        hMap["users"] = addedUsers
        val mApiService: ApiService = ApiClient.getApiWithToken()!!
        mApiService.addUsersToGroup(
            hMap,
            "application/json",
            "Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}"
        ).enqueue(
            object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>?,
                    response: Response<JsonObject?>?
                ) {
                    // Every reply path hides the loader. This also covers the reuse path, where
                    // createGroup returns early without hiding it.
                    Loader.hide()
                    if (response != null && response.isSuccessful() && response.code() === 200) {
                        if (response.body() != null){
                            if (response.body()!!.get("status").asBoolean) {
                                // Passes the stored ids and the current trimmed name field to the
                                // transactions screen. finish removes this screen, so back does
                                // not return to a form for a group that already exists.
                                startActivity(Intent(this@CreateSplitwiseActivity, SplitwiseTransectionsActivity::class.java)
                                    .putExtra("group_id", groupId)
                                    .putExtra("group_name",  findViewById<EditText>(R.id.splitWiseName).text.toString().trim())
                                    .putExtra("user_id",adminId))
                                finish()
                                overridePendingTransition(0, 0)
                            } else {
                                // Same message fallback as in createGroup: the server's Message if
                                // readable, otherwise the generic string.
                                try {
                                    Toast.makeText(
                                        this@CreateSplitwiseActivity,
                                        response.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                                    ).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Toast.makeText(
                                        this@CreateSplitwiseActivity,
                                        resources.getString(R.string.something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()

                                }
                            }
                        }else{
                            try {
                                Toast.makeText(
                                    this@CreateSplitwiseActivity,
                                    response.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(
                                    this@CreateSplitwiseActivity,
                                    resources.getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()

                            }
                        }

                    } else {
                        try {
                            Toast.makeText(
                                this@CreateSplitwiseActivity,
                                response?.body()!!.get("Message").asString, Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                this@CreateSplitwiseActivity,
                                resources.getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                }

                // groupId stays set after this, so tapping create again skips straight to adding
                // members.
                override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
                    Loader.hide()
                    Toast.makeText(
                        this@CreateSplitwiseActivity,
                        resources.getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        )
    }

    /**
     * READ_CONTACTS must be granted before the contact-list screen opens, and the current
     * friendList goes along as addedContacts.
     */
    private fun requestPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_CONTACTS
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    // On a grant, the contact list opens with no transition animation. The denial
                    // check below runs on its own, so both paths are evaluated on each report.
                    if (report.areAllPermissionsGranted()) {
                        startActivity(
                            Intent(
                                this@CreateSplitwiseActivity,
                                SplitwiseContactListActivity::class.java
                            ).putExtra("addedContacts", friendList)
                        )

                        overridePendingTransition(0, 0)
                    }


                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // show alert dialog navigating to Settings
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest?>,
                    token: PermissionToken
                ) {
                    // Continues straight to the system prompt without showing an explanation
                    // first.
                    token.continuePermissionRequest()
                }
            }).onSameThread()
            .check()
    }

    /**
     * Offers a single button that leads to settings and cannot be cancelled, so that button is the
     * only way to close it.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setCancelable(false)
        builder.setPositiveButton("GOTO SETTINGS") { dialog: DialogInterface, which: Int ->
            dialog.cancel()
            openSettings()
        }
        builder.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's own details page in system settings, addressed by a package URI built
        // from packageName. There the user can grant the permission by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }
}
