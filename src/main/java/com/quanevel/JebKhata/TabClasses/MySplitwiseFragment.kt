/*
 * Shows the user's groups in a vertical list and offers a button that starts
 * CreateSplitwiseActivity. On each resume the fragment logs the screen to analytics and requests
 * the group list with the stored user token. A successful reply whose status is true replaces the
 * list's adapter, and any other outcome shows a toast. clickListeners and setAdapter look up views
 * through view!!, so they run only from onViewCreated and from the network callback after its view
 * check. A separate dialog collects a referral code and passes it to PaymentActivity.
 */
package com.quanevel.JebKhata.TabClasses

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Activities.CreateSplitwiseActivity
import com.quanevel.JebKhata.Activities.PaymentActivity
import com.quanevel.JebKhata.Models.MyGroupsModal.MyGroupsModal
import com.quanevel.JebKhata.Models.MyGroupsModal.MyGroupsModalData
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.Utils.SwipeHelper
import com.quanevel.JebKhata.WebServices.ApiClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanvaria.archvalet368153.Adapters.MySplitwiseAdapter

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MySplitwiseFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach. It is the context for the layout manager, the adapter, the creation intent
     * and the dialog.
     */
    var mContext: Context? = null
    var mySplitWiseAdapter: MySplitwiseAdapter? = null
    var fragment: Fragment? = null
    /**
     * Created in onViewCreated. onResume dereferences it with !!, which depends on the lifecycle
     * running onViewCreated before onResume.
     */
    private var firebaseAnalytics: FirebaseAnalytics?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_splitwise,container,false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        clickListeners()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to this screen logs it again.
        firebaseAnalytics!!.setCurrentScreen(context as Activity, "My Splitwise Screen", "My Splitwise Screen")
        // Loading here rather than in onViewCreated refreshes the list after returning from
        // another activity, such as after creating a group.
        getMySplitwiseGroups()
    }

    private fun clickListeners() {
        view!!.findViewById<Button>(R.id.createSplitwiseBtn).setOnClickListener (this)
    }

    companion object {
        fun getInstance(): MySplitwiseFragment {
            return MySplitwiseFragment()
        }
    }

    override fun onClick(v: View?) {
        // Matches by identity against the button found in the current view. Only that button
        // registers this listener, so any other view does nothing.
        if (v == view!!.findViewById<Button>(R.id.createSplitwiseBtn)) {
            // The saved username is compared with the empty string, ignoring case. A preference
            // with no saved value loads the default "" and leads to the toast instead of the
            // activity.
            if(!PreferenceConnector.instance.loadSavedPreferences("username","").toString().equals("",true)) {
                startActivity(Intent(mContext, CreateSplitwiseActivity::class.java))
                (context as Activity).overridePendingTransition(0, 0)
            } else {
                Toast.makeText(context!!,"Please set your name first to in your profile to create group.",Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Each call builds a new layout manager and adapter, so every reload replaces the old rows
     * rather than adding to them.
     */
    private fun setAdapter(list: ArrayList<MyGroupsModalData>) {
        view!!.findViewById<RecyclerView>(R.id.mySplitwiseRecyclerView).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        mySplitWiseAdapter = MySplitwiseAdapter(mContext!!, list)
        view!!.findViewById<RecyclerView>(R.id.mySplitwiseRecyclerView).adapter = mySplitWiseAdapter
    }

    // Swipe actions on a group row: delete, close account and edit
    private fun swipeToDeleteOrCloseAccount(recyclerView: RecyclerView) {
        val swipeHelper = object : SwipeHelper(SwipeHelper.context, recyclerView
            ) {
                override fun instantiateUnderlayButton(
                    viewHolder: RecyclerView.ViewHolder,
                    underlayButtons: MutableList<UnderlayButton>
                ) {
                    underlayButtons.add(UnderlayButton(resources.getString(R.string.delete),0, Color.parseColor("#ff0000"), object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                        }

                    }
                    ))

                    underlayButtons.add(UnderlayButton(resources.getString(R.string.close_account),0, Color.parseColor("#FF7F50"), object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                        }
                    }
                    ))

                    underlayButtons.add(UnderlayButton(resources.getString(R.string.edit),0, Color.parseColor("#926AFF"), object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                        }
                    }
                    ))
                }
            }
    }

    private fun getMySplitwiseGroups() {
        val apiService = ApiClient.getApiWithToken()

        // The token is read from preferences at call time and sent as a bearer authorization
        // header.
        val call = apiService!!.getMyGroups("application/json","Bearer " + PreferenceConnector.instance.loadSavedPreferences("user_token",""))
        // enqueue runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can update views and show toasts directly.
        call.enqueue( object : Callback<MyGroupsModal> {
            override fun onResponse(call: Call<MyGroupsModal>, response: Response<MyGroupsModal>?) {
                // The screen may have been left before the answer came; onResume asks again.
                if (view == null) return
                if(response != null && response.isSuccessful ) {
                    // isSuccessful accepts any 2xx code, but only 200 goes on to read the body.
                    // Other 2xx codes go to the else branch below.
                    if(response.code() == 200) {
                        // A body whose status is false is treated as a refusal, and its message is
                        // shown.
                        if(response.body() != null && response.body()!!.status) {
                            setAdapter(response.body()!!.data)
                        } else {
                            // If the body is null, the !! throws inside the try, and the catch
                            // shows the generic message instead.
                            try {
                                Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(context, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        try {
                            Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(context, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // For unsuccessful responses Retrofit leaves body() null, so this path
                    // normally ends in the generic message from the catch. The same happens when
                    // the response itself is null.
                    try {
                        Toast.makeText(context, response!!.body()!!.message, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(context, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }

                }
            }

            override fun onFailure(call: Call<MyGroupsModal>, t: Throwable) {
                // Returns quietly once the fragment is detached, since the toast needs a context.
                if (context == null) return
                Toast.makeText(context!!, context!!.resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shows a cancellable dialog without a title that collects a referral code. Tapping the button
     * with a non-empty field closes the dialog and starts PaymentActivity with the trimmed code
     * under the "refrelCode" extra.
     */
    fun showReferAndEarnDialog() {
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_refer_and_earn_popup)
        val code: EditText = dialog.findViewById(R.id.et_referral_code)

        val pay = dialog.findViewById<View>(R.id.btn_pay) as Button

        pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // An empty field leaves the dialog open and does nothing. A field of only spaces
                // passes this check and becomes an empty string after trimming.
                if (code.text.length != 0) {
                    dialog.dismiss()
                    val intent = Intent(activity, PaymentActivity::class.java).also {
                        // The trim removes leading and trailing spaces and control characters, so
                        // "  AB12 \n" is sent as "AB12".
                        it.putExtra("refrelCode", code.text.toString().trim { it <= ' ' })
                    }
                    startActivity(intent)
                }
            }
        })
        dialog.show()
    }
}
