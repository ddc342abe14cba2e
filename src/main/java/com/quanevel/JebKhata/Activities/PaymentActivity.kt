/*
 * Runs a fixed-amount payment screen that first requests a checksum over the network and then
 * opens a Razorpay checkout. `onCreate` builds the order id and starts `generateChecksum`, which
 * shows a loader. On a response, `generateChecksum` stores the checksum, builds the Paytm
 * parameter map and calls `startPayment`. Razorpay reports back through `onPaymentSuccess` or
 * `onPaymentError`, and each shows a dialog whose OK button reveals the `relative` layout and asks
 * for the contacts permission. If the permission is granted, phone contacts are read, collected
 * into a set and listed in `friendsRecycler`.
 */
package com.quanevel.JebKhata.Activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Adapters.InviteAdpter
import com.quanevel.JebKhata.Loader.Loader
import com.quanevel.JebKhata.Models.CheckSumHashModel
import com.quanevel.JebKhata.Models.SplitWiseFriendsModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.WebServices.ApiClient
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.paytm.pgsdk.PaytmOrder
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentActivity : Activity(), PaymentResultListener {
    /**
     * Filled from `contactsHashSet` in `setAdapter`, and passed to `InviteAdpter` as both of its
     * list arguments.
     */
    var contactsList: ArrayList<SplitWiseFriendsModal>? = ArrayList()
    /**
     * Collects contacts before they reach the list, so repeated rows are dropped only where
     * `SplitWiseFriendsModal` equality treats them as the same.
     */
    var contactsHashSet: HashSet<SplitWiseFriendsModal>? = HashSet()
    var contactsAdapter: InviteAdpter? = null
    /**
     * Held only while `fetchContacts` iterates, and closed there after the last row.
     */
    var cursor: Cursor? = null
    var name: String? = null
    var phonenumber: String? = null
    /**
     * Empty until the checksum response arrives, then copied into the Paytm parameter map.
     */
    var CHECKSUMHASH = ""
    var order_id: String? = ""
    var phoneNumber: String? = ""
    var refrelCode = ""
    private val tv_see_refrence by lazy { findViewById<TextView>(R.id.tv_see_refrence) }
    private val tvCode by lazy { findViewById<TextView>(R.id.tvCode) }
    private val backbtn by lazy { findViewById<View>(R.id.backbtn) }
    private val friendsRecycler by lazy { findViewById<RecyclerView>(R.id.friendsRecycler) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // Preloads Checkout resources ahead of `startPayment`, which runs only after the checksum
        // call returns.
        Checkout.preload(applicationContext)
        tv_see_refrence.setOnClickListener {
        }
        val calendar: Calendar = Calendar.getInstance()
        // Joins the current time in milliseconds with the `phoneNumber` field. With 12345 ms and
        // the field still empty, the result is "12345", and the customer id sent later becomes
        // "cust_12345".
        order_id = calendar.getTimeInMillis().toString() + phoneNumber
        // The launching intent must carry this extra, because the value is assigned to a non-null
        // `String`.
        refrelCode = intent.getStringExtra("refrelCode")
        tvCode.setText(refrelCode)

        backbtn.setOnClickListener {
            onBackPressed()
        }
        // Makes links inside the reference text respond to taps.
        tv_see_refrence.movementMethod = LinkMovementMethod.getInstance()
        // The network request runs on every creation of the activity, so the payment flow begins
        // without any user action.
        generateChecksum()
    }

    private fun startPayment() {
        val activity: Activity = this
        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")


        // Reads the saved mobile number, defaulting to empty. This local value shadows the
        // `phoneNumber` field and is used only for prefill.
        val phoneNumber = PreferenceConnector.getInstance(this@PaymentActivity as Context).loadSavedPreferences("mobile", "")

        try {
            val options = JSONObject()
            options.put("name", "khatabook")
            options.put("description", "Demoing Charges")
            options.put("currency", "INR")
            options.put("amount", "12000")

            val prefilljsonObject = JSONObject()
            prefilljsonObject.put("email", "customer@mail.example")
            prefilljsonObject.put("contact", phoneNumber)

            options.put("prefill", prefilljsonObject)


            // If `open` throws, the catch shows a toast and logs the error, and neither payment
            // callback runs.
            checkout.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
            Log.d("exception", "Error in payment$e")
            e.printStackTrace()
        }

    }

    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            // Only the error code is logged; the `response` text is not used.
            showPaymentDialog("your payment has been failed ", false)
            Log.d("exception", "Exception in Payment failed " + errorCode)

        } catch (e: Exception) {

            // Reached only if the dialog itself throws, and it then shows the same failure message
            // again.
            showPaymentDialog("your payment has been failed ", false)
            Log.d("exception", "Exception in onPaymentSuccess", e)
        }
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            showPaymentDialog("your payment has been Successfull ", false)

        } catch (e: Exception) {

            // A failure to show the success dialog leads to the failure message instead.
            showPaymentDialog("your payment has been failed ", false)
            Log.d("exception", "Exception in onPaymentSuccess", e)
        }
    }

    private fun requestPermission() {
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.READ_CONTACTS)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // The grant branch and the permanent-denial branch are checked independently.
                    // With only one permission requested, at most one of them applies.
                    if (report.areAllPermissionsGranted()) {
                        fetchContacts()
                        // Passing 0, 0 turns off the transition animation for this step.
                        overridePendingTransition(0, 0)
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {

                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Re-requests the permission at once instead of explaining why it is needed.
                    token.continuePermissionRequest()
                }
            }).onSameThread().check()
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this@PaymentActivity)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        // Because the dialog cannot be cancelled, the only way out is the settings button.
        builder.setCancelable(false)
        builder.setPositiveButton("GOTO SETTINGS") { dialog, which ->
            dialog.cancel()
            openSettings()


        }


        builder.show()
    }

    private fun showPaymentDialog(str: String, cancel: Boolean) {
        val builder = AlertDialog.Builder(this@PaymentActivity)
        builder.setTitle("Payment")
        builder.setMessage(str)
        builder.setCancelable(false)
        // Pressing OK is what starts the contacts part of the screen, whatever the payment result
        // was.
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.cancel()
            val relative = findViewById<LinearLayout>(R.id.relative)
            relative.visibility = View.VISIBLE
            requestPermission()

        }

        builder.show()
    }

    private fun openSettings() {
        val intent = Intent()
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.fromParts("package", getPackageName(), null))
        // Opens this app's system details page with request code 101.
        startActivityForResult(intent, 101)

    }

    fun setAdapter() {
        // Appends the set's contents to the list, which keeps any entries the list already holds.
        contactsList!!.addAll(contactsHashSet!!)
        friendsRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // `contactsList` is initialized non-null, so the adapter is created unless the field has
        // been set to null.
        contactsAdapter = if (contactsList != null) InviteAdpter(this, contactsList!!, contactsList!!) else null
        friendsRecycler.adapter = contactsAdapter


    }


    private fun fetchContacts() {
        cursor = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null
        )

        while (cursor!!.moveToNext()) {
            // A missing display name becomes "".
            name = cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ?: ""
            phonenumber =
                cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: continue
            // Spaces and hyphens are removed, so "12 34-56" becomes "123456".
            phonenumber = phonenumber!!.replace(" ", "")
            phonenumber = phonenumber!!.replace("-", "")
            contactsHashSet!!.add(SplitWiseFriendsModal(name!!, phonenumber!!, "false"))
        }
        // The adapter is attached only after the cursor is closed and every row has been added.
        cursor!!.close()
        setAdapter()
    }

    private fun generateChecksum() {
        // Shows the loader, which both callbacks hide.
        Loader.show(this@PaymentActivity)

        ApiClient.getApi().paytm(
            ApiClient.checksumUrl,
            "YOUR_PAYTM_MID",
            order_id,
            "cust_"+order_id,
            "Retail",
            "WAP",
            "120",
            "DEFAULT",
            "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp"
        ).enqueue(object : Callback<CheckSumHashModel> {
            override fun onResponse(
                call: Call<CheckSumHashModel>,
                response: Response<CheckSumHashModel>
            ) {
                Loader.hide()


                // This assumes the response has a body; a null body would throw here.
                CHECKSUMHASH = response.body()!!.checksumhash

                // These fields repeat the values sent in the checksum request, because the
                // checksum has to match them.
                var paytmParams = HashMap<String, String>()
                paytmParams["MID"] = "YOUR_PAYTM_MID"
                paytmParams["ORDER_ID"] = order_id!!
                paytmParams["CUST_ID"] = "cust_"+order_id
                paytmParams["CHANNEL_ID"] = "WAP"
                paytmParams["TXN_AMOUNT"] = "120"
                paytmParams["WEBSITE"] ="DEFAULT"
                paytmParams["INDUSTRY_TYPE_ID"] ="Retail"
                paytmParams["CALLBACK_URL"]= "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp"
                paytmParams["CHECKSUMHASH"] = CHECKSUMHASH


                // Wraps the parameters, and then the Razorpay checkout is opened.
                PaytmOrder(paytmParams)
             startPayment()


            }

            override fun onFailure(call: Call<CheckSumHashModel>, t: Throwable) {
                Loader.hide()

                // On failure the loader is hidden and the error logged, and `startPayment` is
                // never called.
                Log.d("errorResopnse", t.message)

            }
        })
    }
}
