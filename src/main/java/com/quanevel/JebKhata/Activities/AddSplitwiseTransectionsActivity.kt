/*
 * Lets the user record an amount and a message against a group member and posts it to the server
 * with the saved bearer token. When the intent carries a "listData" member list, a spinner shows
 * the members, with the member whose phone matches the saved mobile renamed "You" and moved first,
 * and the chosen member sets user_id. Without that list the spinner is hidden and user_id comes
 * from the "id" extra. A click on the add button checks that both fields are non-blank before
 * sending, then closes the screen on success or shows the server's "Message" or a generic error.
 */
package com.quanevel.JebKhata.Activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.WebServices.ApiClient
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddSplitwiseTransectionsActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Filled in getIntents from the required "group_id" extra; a missing extra throws at startup.
     */
    var group_id: String = ""
    /**
     * Set either from the "id" extra or by each spinner selection, and read only when the add
     * button is pressed.
     */
    var user_id: String = ""
    var list: ArrayList<MembersModal>? = null
    var strList: ArrayList<String>? = null
    val dummyList: ArrayList<MembersModal> = ArrayList()
    var splitwiseList:ArrayList<SplitwiseTransectionsModal> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_splitwise_transections)
        getIntents()
        findViewById<Button>(R.id.addTransectionBtn).setOnClickListener(this)
        // The listener is attached before setSpinner installs the adapter, so the spinner's first
        // selection after the adapter is set is reported to onItemSelected and fills user_id.
        findViewById<Spinner>(R.id.addMemberTransactionSpinner).onItemSelectedListener = this
        setSpinner()
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
    }

    private fun getIntents() {
        group_id = intent.getStringExtra("group_id")!!
    }

    private fun setSpinner() {
        // getSerializable gives null when "listData" is absent, which selects the single-member
        // branch; the intent must still carry extras because of the non-null assertion.
        if (intent.extras!!.getSerializable("listData") as ArrayList<*>? != null) {
            list = intent.extras!!.getSerializable("listData") as ArrayList<MembersModal>?
            findViewById<RelativeLayout>(R.id.spinrLyt).visibility = View.VISIBLE
            strList = ArrayList()
            var mobile = PreferenceConnector.getInstance(this@AddSplitwiseTransectionsActivity)
                .loadSavedPreferences("mobile", "")
            // Rename the current user to "You" and move them to the top of the list
            for (i in 0..list!!.size - 1) {
                if (list!![i].phone!!.contains(mobile)) {
                    list!![i].name = "You"
                    var src: MembersModal

                    src = list!![i]
                    list!!.removeAt(i)
                    list!!.add(0, src)
                }
            }
            // strList is filled in the reordered list order, so a spinner position indexes the
            // same member in list.
            for (i in 0..list!!.size - 1) {
                strList!!.add(list!!.get(i).name!!)
            }
            val dataAdapter = ArrayAdapter<String?>(
                this,
                android.R.layout.simple_spinner_item,
                strList!!
            )
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val sItems = findViewById<Spinner>(R.id.addMemberTransactionSpinner)
            sItems.adapter = dataAdapter
        } else {
            // Only this branch reads "id", and it requires it to be present.
            user_id = intent.getStringExtra("id")!!
            findViewById<RelativeLayout>(R.id.spinrLyt).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.addTransectionBtn)) {
            // Blank or whitespace-only text counts as empty; the amount is not checked to be
            // numeric and is sent as the trimmed text.
            if (findViewById<EditText>(R.id.enterAmountEdt).text.toString().trim().length < 1) {
                Toast.makeText(
                    this@AddSplitwiseTransectionsActivity,
                    "Enter amount to spend",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (findViewById<EditText>(R.id.enterMessageEdt).text.toString().trim().length < 1) {
                Toast.makeText(
                    this@AddSplitwiseTransectionsActivity,
                    "Enter message",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                addTransaction(group_id, user_id)
            }
        } else if(v==findViewById<ImageView>(R.id.backBtn)){
            finish()
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0)
        }
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Relies on list and the spinner entries sharing order; in the "id" branch no adapter is
        // set.
        user_id = list!!.get(position).id.toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * These parameters shadow the fields of the same names; the caller passes the field values at
     * click time.
     */
    private fun addTransaction(group_id: String, user_id: String) {
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["user_id"] = user_id
        map["amount"] =
            findViewById<EditText>(R.id.enterAmountEdt).text.toString().trim()
        map["msg"] =
            findViewById<EditText>(R.id.enterMessageEdt).text.toString().trim()
        val apiService = ApiClient.getApiWithToken()
        // The token is read from preferences under "user_token" and sent as "Bearer <token>".
        apiService!!.addTransaction(map, "application/json",
            "Bearer " + PreferenceConnector.instance
                .loadSavedPreferences("user_token", ""))
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>?) {
                    // Only HTTP 200 counts here; any other code, including other 2xx codes, goes
                    // to the else branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        // The server's "status" flag decides success even when HTTP returned 200.
                        if (response.body() != null && response.body()!!
                                .get("status").asBoolean
                        ) {
                            finish()
                            overridePendingTransition(0, 0)
                        } else {
                            // If "Message" is missing or not a string, the exception falls to the
                            // generic message below.
                            try {
                                Toast.makeText(
                                    this@AddSplitwiseTransectionsActivity,
                                    response.body()!!["Message"].asString,
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(
                                    this@AddSplitwiseTransectionsActivity,
                                    this@AddSplitwiseTransectionsActivity.getResources()
                                        .getString(
                                            R.string.something_went_wrong
                                        ),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // Retrofit leaves body() null for unsuccessful responses, so this path
                        // usually throws and shows the generic message.
                        try {
                            Toast.makeText(
                                this@AddSplitwiseTransectionsActivity,
                                response?.body()!!["Message"].asString,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                this@AddSplitwiseTransectionsActivity,
                                this@AddSplitwiseTransectionsActivity.getResources()
                                    .getString(
                                        R.string.something_went_wrong
                                    ), Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Called for network errors or a response that could not be converted, and always
                // shows the generic message.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Toast.makeText(
                        this@AddSplitwiseTransectionsActivity,
                        this@AddSplitwiseTransectionsActivity.getResources().getString(
                            R.string.something_went_wrong
                        ), Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }
}
