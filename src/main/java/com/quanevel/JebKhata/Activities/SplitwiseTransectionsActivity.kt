/*
 * Shows one shared-expense group's transactions, fetched from the server by the group_id extra,
 * and works out how the total is split evenly among the members. Server data lands in
 * splitWiseTransectionList and membersList, which are cleared and refilled in place so the list
 * adapter bound in setAdapter keeps seeing the same instance. viewMemberssetListData and
 * splitwiseLogic derive each member's share and balances from those two lists and copy them into
 * membersListDummy, which the member dialog, the add-transaction screen and the result screen
 * read. groupStatus, taken from the server and changed by the open/close calls, controls the add
 * button, deletion and the menu title.
 */
package com.quanevel.JebKhata.Activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanevel.JebKhata.AbstractClasses.HeaderAdapter
import com.quanevel.JebKhata.Adapters.MySplitwiseAdapter
import com.quanevel.JebKhata.Adapters.StickyHeaderViewAdapter
import com.quanevel.JebKhata.Adapters.ViewMemberAdapter
import com.quanevel.JebKhata.Loader.Loader
import com.quanevel.JebKhata.Models.GroupDetailModal.GroupDetailModal
import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.quanevel.JebKhata.Models.SplitwisePaidModal
import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal
import com.quanevel.JebKhata.R
import com.quanevel.JebKhata.Utils.CommonMethods
import com.quanevel.JebKhata.Utils.CommonVariables
import com.quanevel.JebKhata.Utils.PreferenceConnector
import com.quanevel.JebKhata.Utils.SwipeHelper
import com.quanevel.JebKhata.WebServices.ApiClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplitwiseTransectionsActivity : AppCompatActivity(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Handed to MySplitwiseAdapter by reference in setAdapter, so it is cleared and refilled
     * rather than reassigned; deleteAlert indexes it by adapter position.
     */
    var splitWiseTransectionList: ArrayList<SplitwiseTransectionsModal>? = ArrayList()
    var closeGroup = false
    var apiCall = false
    var viewMemberAdapter: ViewMemberAdapter? = null
    /**
     * Group members from the last fetch; both split methods overwrite shouldPay, totalPaid and the
     * two balance fields on these same objects.
     */
    var membersList: ArrayList<MembersModal>? = ArrayList()
    var mySplitWiseChidAdapter: MySplitwiseAdapter? = null
    var stickyHeaderViewAdapter: StickyHeaderViewAdapter? = null
    var headerAdapter: HeaderAdapter? = null
    /**
     * Both totals are recomputed by each split method; perHeadCost is totalCost divided by the
     * member count.
     */
    var totalCost =0.0
    var perHeadCost = 0.0
    var popupMenu:PopupMenu?=null
    /**
     * Rebuilt by splitwiseLogic: payList holds members who still owe and getList everyone else,
     * and both hold the same objects as membersList.
     */
    var payList: ArrayList<MembersModal>? = ArrayList()
    var getList: ArrayList<MembersModal>? = ArrayList()
    /**
     * One entry per debtor, built by splitwiseLogic and passed to the result screen.
     */
    var splitwisePaidList: ArrayList<SplitwisePaidModal>? = ArrayList()

    /**
     * Copy of membersList made by addDummyMemberList; it stays null until one of the split methods
     * has run.
     */
    var membersListDummy: ArrayList<MembersModal>? = null
    /**
     * "1" hides the add button and blocks deletion, "0" lets them show; set from the fetch
     * response and by groupActivate and groupDeactivate.
     */
    var groupStatus = ""
    var number = ""
    /**
     * Value of the user_id extra, or empty when absent; compared with the saved userid when the
     * add button is tapped.
     */
    var userid= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splitwise_transections)
        // Connectivity is checked here and again in onResume; the fetch only starts when
        // connected.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(SwipeHelper.context)
        if (intent.getStringExtra("user_id")!= null){
            userid = intent.getStringExtra("user_id").toString()
        }
        clickListeners()
        val groupName = findViewById<TextView>(R.id.groupName)
        // The group_name extra is required, since a missing one throws here; getCapsSentences
        // title-cases it for display.
        groupName.text = getCapsSentences(intent.getStringExtra("group_name")!!)
        // Set up even offline, so a later refresh from onResume has the adapter to fill.
        setAdapter()
        if (CommonVariables.connected){
            // Marks the request as in flight, so the loader is shown and the onResume that follows
            // onCreate does not start a second fetch.
            apiCall = true
            getMySplitwiseGroups()
        }
        hideShowFabButton()
    }

    override fun onLongClick(v: View?): Boolean {
        if (v == findViewById<RecyclerView>(R.id.recyclerview)){
        }
        return true
    }
    private fun setAdapter() {

        findViewById<RecyclerView>(R.id.mySplitwiseRecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The adapter keeps splitWiseTransectionList itself, so a later clear, addAll and
        // notifyDataSetChanged is enough to refresh the rows.
        mySplitWiseChidAdapter = MySplitwiseAdapter(this, splitWiseTransectionList!!)
        findViewById<RecyclerView>(R.id.mySplitwiseRecyclerView).adapter = mySplitWiseChidAdapter
    }

    private fun clickListeners(){

        findViewById<ImageView>(R.id.splitAmount).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fabBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        if (v == findViewById<ImageView>(R.id.splitAmount)){
            showPopupMenu(v!!)
        }else if (v == findViewById<FloatingActionButton>(R.id.fabBtn)){
          // Recomputes balances and fills membersListDummy first; both branches below read that
          // snapshot.
          viewMemberssetListData()
            // When the saved userid matches the user_id extra, the whole member snapshot is passed
            // on; otherwise only the id of the member matching this device's mobile number.
            if (PreferenceConnector.instance.loadSavedPreferences("userid","") == userid) {
                startActivity(Intent(this, AddSplitwiseTransectionsActivity::class.java)
                    .putExtra("group_id", intent.getStringExtra("group_id"))
                    .putExtra("listData", membersListDummy as Serializable?))
                overridePendingTransition(0, 0)
            }else{
                var id=""
                // Picks the member whose phone contains the saved mobile; with several matches the
                // last one wins, and with none id stays empty.
                for (i in 0 until membersListDummy!!.size) {
                    if (membersListDummy!![i].phone!!.contains(PreferenceConnector.instance.loadSavedPreferences("mobile","")))
                    id = membersListDummy!![i].id.toString()

                }
                startActivity(Intent(this, AddSplitwiseTransectionsActivity::class.java)
                    .putExtra("group_id", intent.getStringExtra("group_id"))
                    .putExtra("id", id))
                overridePendingTransition(0, 0)
            }

        }else if (v == findViewById<ImageView>(R.id.backBtn)){

            finish()
            overridePendingTransition(0,0)
        }
    }

    private fun addDummyMemberList(){
        // Copies each member into a new MembersModal, so the settlement loop in splitwiseLogic,
        // which mutates membersList objects, does not change the snapshot. The seventh argument is
        // fixed at 0.0, the slot where splitwiseLogic passes balanceGet. A null id, name, balance,
        // group_id, type or phone throws, while a null app_username becomes the text "null".
        membersListDummy = ArrayList()
        for (i in 0 until membersList!!.size){
            membersListDummy!!.add(MembersModal(
                    membersList!![i].id!!,
                    membersList!![i].name!!,
                    membersList!![i].totalPaid!!,
                    membersList!![i].shouldPay!!,
                    membersList!![i].balanceLeftToPay!!,
                    membersList!![i].balanceLeftToGet!!,
                    0.0,
                    membersList!![i].group_id!!,
                    membersList!![i].type!!,
                    membersList!![i].app_username.toString(),
                    membersList!![i].phone!!,
            ))
        }
    }
    override fun onResume() {
        super.onResume()

        CommonVariables.connected = CommonMethods.isNetworkAvailable(SwipeHelper.context)
        // apiCall is still true while the onCreate request is pending, so this only refetches on
        // later resumes, for example returning from the add screen, and then without the loader.
        if (CommonVariables.connected && !apiCall){
            getMySplitwiseGroups()
        }
    }

    fun settxtVisibilty(){
        findViewById<TextView>(R.id.emptyText).visibility = View.GONE
    }

    private fun getMySplitwiseGroups(){
        // The loader appears only for the first load; refreshes started from onResume run without
        // it.
        if (apiCall){
            Loader.show(this)
        }
        // The group id is appended to the groups path, and the saved user_token is sent as a
        // Bearer header.
        val call = ApiClient.getApiWithToken()!!.getGroupDetail(ApiClient.baseUrlSplitwise + "api/groups/" + intent.getStringExtra("group_id"),"application/json","Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}")
        call.enqueue(object : Callback<GroupDetailModal> {
            override fun onResponse(call: Call<GroupDetailModal>?, response: Response<GroupDetailModal>?) {
                // Success needs HTTP 200 plus a non-null body whose status is true.
                if (response != null && response.isSuccessful && response.code() == 200){

                    if (response.body() !=null && response.body()!!.status){

                       groupStatus = response.body()!!.data.status
                        // A closed group hides the add button as soon as data arrives.
                        if (groupStatus.equals("1", true)){
                            findViewById<FloatingActionButton>(R.id.fabBtn).hide()
                        }
                        // Cleared and refilled in place because the adapter holds this same list
                        // instance.
                        splitWiseTransectionList!!.clear()
                        membersList!!.clear()
                        membersList!!.addAll(response.body()!!.data.groups_users)
                        splitWiseTransectionList!!.addAll(response.body()!!.data.transactions)

                         mySplitWiseChidAdapter!!.notifyDataSetChanged()
                        Loader.hide()
                        apiCall = false
                        // Returns early so the shared Loader.hide and apiCall reset at the end are
                        // skipped on this path, having just run above.
                        return
                    }else{
                        // Body present but status false: the server's Message is shown, or the
                        // generic text if reading it throws.
                        try {
                            Toast.makeText(
                                this@SplitwiseTransectionsActivity,
                                response.body()!!.Message,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                this@SplitwiseTransectionsActivity,
                                getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }else {
                    // error case
                    try {
                        // Retrofit leaves body() null on non-2xx responses, so for those this
                        // throws and the catch shows the generic message.
                        Toast.makeText(this@SplitwiseTransectionsActivity, response?.body()!!.Message, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@SplitwiseTransectionsActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }
                Loader.hide()
                apiCall = false
            }
            // Network or conversion failure: the loader is hidden and apiCall reset so a later
            // onResume can retry.
            override fun onFailure(call: Call<GroupDetailModal>?, t: Throwable?) {
                Loader.hide()
                apiCall = false
                Toast.makeText(this@SplitwiseTransectionsActivity, getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun deleteAlert(id:String,position:Int){
        // Builds this device's key as saved country code followed by saved mobile, e.g. "+1" and
        // "5550100" give "+15550100"; only a transaction whose phone equals it exactly can be
        // deleted, otherwise the call does nothing.
        number = PreferenceConnector.getInstance(this).loadSavedPreferences("country_code","") + PreferenceConnector.instance.loadSavedPreferences("mobile","")
        if (number == splitWiseTransectionList!![position].phone) {

            // Closed groups refuse deletion with a toast instead of the dialog.
            if (groupStatus.equals("1", true)) {
                Toast.makeText(this, getString(R.string.close_group_toast), Toast.LENGTH_SHORT).show()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setPositiveButton(getString(R.string.delete)) { dialogInterface, which ->
                    splitWiseTransectionList!!.removeAt(position)
                    // notifyItemRangeChanged rebinds the rows after the removed one, whose
                    // positions moved down by one. The server delete starts only after the local
                    // removal, and its outcome does not change the list.
                    mySplitWiseChidAdapter!!.notifyItemRemoved(position)
                    mySplitWiseChidAdapter!!.notifyItemRangeChanged(position, splitWiseTransectionList!!.size)
                    deleteTransaction(id)
                }
                builder.setNeutralButton(getString(R.string.cancel)) { _, _ ->

                }
                val dialog: AlertDialog = builder.create()
                // Not cancelable, so the dialog closes only through Delete or Cancel.
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }


    /**
     * Sends the delete for one transaction id; nothing is shown to the user on either outcome, and
     * a failure is only logged.
     */
    fun deleteTransaction(id:String){
        val call = ApiClient.getApiWithToken().delete(id, "application/json", "Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}")

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {

                    val response = response.body()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e("Delete>>>", "delete" + t.message)
            }
        })
    }

   private fun showPopupMenu(v: View) {

        // A new menu is built on each tap; popupMenu keeps the latest so the open/close callbacks
        // can retitle item 2.
        popupMenu = PopupMenu(this, v, Gravity.RIGHT)
        popupMenu!!.inflate(R.menu.menu_splitter)
        popupMenu!!.show()

        // Item 0 appears only once there is at least one transaction.
        if (splitWiseTransectionList!!.size >0){
            popupMenu!!.menu.getItem(0).isVisible = true
        }else{
            popupMenu!!.menu.getItem(0).isVisible = false
        }

        // Item 2 appears only for the user whose saved userid equals the user_id extra, and its
        // title flips between close and open with groupStatus.
        if (PreferenceConnector.instance.loadSavedPreferences("userid","") == intent.getStringExtra("user_id")){
            popupMenu!!.menu.getItem(2).isVisible = true

            if (groupStatus.equals("0", true)){
                popupMenu!!.menu.getItem(2).title = getString(R.string.close_group)
            }else{
                popupMenu!!.menu.getItem(2).title = getString(R.string.open_group)
            }
        }else{
            popupMenu!!.menu.getItem(2).isVisible = false
        }

        // Also brings the add button in line with groupStatus each time the menu opens.
        if (groupStatus.equals("0", true)){
            findViewById<FloatingActionButton>(R.id.fabBtn).show()
        }else{
            findViewById<FloatingActionButton>(R.id.fabBtn).hide()
        }
        popupMenu!!.setOnMenuItemClickListener {
            when (it.itemId){
                R.id.splitMoneyBtn ->{
                    splitwiseLogic()
                }

                R.id.viewGroupMembers ->{
                    viewMembersList()
                }
                // The same item toggles: an open group ("0") is closed, anything else is reopened.
                R.id.closeGroupBtn ->{

                    if (groupStatus.equals("0", true)){
                        groupDeactivate()
                    }else{
                        groupActivate()
                    }
                }
            }
            true
        }
    }

    private fun viewMembersList() {
        // Full-screen dialog using the app theme, dismissed by its back button, outside touch or
        // back key.
        val dialog = Dialog(this, R.style.AppTheme)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_members_list)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.view_member_recycler)
        val backDialogBtn = dialog.findViewById<ImageView>(R.id.backDialogBtn)
        backDialogBtn.setOnClickListener {
            dialog.dismiss()
        }
        // Balances are recomputed before the adapter reads membersListDummy, so the dialog shows
        // current shares.
        viewMemberssetListData()
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        viewMemberAdapter = ViewMemberAdapter(membersListDummy, this)
        recyclerView.adapter = viewMemberAdapter
    }

    private fun splitwiseLogic(){

        // All outputs are reset first, so repeated menu taps do not add onto earlier results.
        totalCost = 0.0
        perHeadCost = 0.0
        payList!!.clear()
        getList!!.clear()
        splitwisePaidList!!.clear()

       for (i in 0 until splitWiseTransectionList!!.size){
          // Every transaction counts toward the total, each amount going through toInt() before it
          // is added.
          totalCost += splitWiseTransectionList!![i].amount!!.toInt()
       }
        // Example: transactions of 90 by A and 30 by B in a group of A, B and C give totalCost 120
        // and perHeadCost 40.
        perHeadCost = totalCost/membersList!!.size


          for (i in 0 until membersList!!.size ){
              membersList!![i].shouldPay = perHeadCost
              var payMount = 0.0
              for (j in 0 until splitWiseTransectionList!!.size){

                  // A member's paid total sums every transaction whose user_id equals that
                  // member's id.
                  if (membersList!![i].id == splitWiseTransectionList!![j].user_id){
                      payMount += splitWiseTransectionList!![j].amount!!.toInt()
                  }
              }
              membersList!![i].totalPaid = payMount

              // Paying strictly more than the share makes a creditor: A with 90 gets
              // balanceLeftToGet 50, B with 30 owes 10, C with 0 owes 40. Paying exactly the share
              // leaves both balances at 0.
              if(membersList!![i].totalPaid!! > perHeadCost){
                  membersList!![i].balanceLeftToPay = 0.0
                  membersList!![i].balanceLeftToGet = membersList!![i].totalPaid!!-perHeadCost
              }else{
                  membersList!![i].balanceLeftToPay = perHeadCost-membersList!![i].totalPaid!!
                  membersList!![i].balanceLeftToGet = 0.0
              }
              Log.e(">>>",membersList.toString())
          }

        // Snapshot taken before settlement, so the result screen receives each member's full
        // balances, not what remains after the loop below.
        addDummyMemberList()

           // Members owing more than zero go to payList, everyone else, including those exactly
           // even, to getList. These are the same objects as in membersList, so the settlement
           // below changes membersList too.
           for (i in 0 until membersList!!.size){
            if (membersList!![i].balanceLeftToPay!! > 0){
                payList!!.add(membersList!![i])
            }else{
                getList!!.add(membersList!![i])
            }
        }

          // Greedy settlement: each debtor in payList order is matched against creditors in
          // getList order, drawing down each creditor's remaining balanceLeftToGet.
          for (i in 0 until payList!!.size){

              var balancePay = 0.0
              // Captured before matching, because balanceLeftToPay is driven toward zero below and
              // the result entry needs the original debt.
              balancePay = payList!![i].balanceLeftToPay!!

              var getLists = ArrayList<MembersModal>()

              for (j in 0 until getList!!.size){

                  if (getList!![j].balanceLeftToGet!! > 0){

                      // Creditor is owed more than the debt: the whole debt goes to this creditor
                      // and matching stops. Example: B owes 10 and A can get 50, so A records
                      // balanceGet 10 and keeps 40.
                      if (getList!![j].balanceLeftToGet!! > payList!![i].balanceLeftToPay!!){
                          var appUsername = getList!![j].app_username?:""
                          // An app_username stored as the text "NULL", in any letter case, is
                          // blanked in the copy.
                          if (appUsername.equals("NULL", true)){
                              appUsername=""
                          }
                          getList!![j].balanceGet = payList!![i].balanceLeftToPay
                          getList!![j].balanceLeftToGet = getList!![j].balanceLeftToGet!!-payList!![i].balanceLeftToPay!!
                          payList!![i].balanceLeftToPay = 0.0
                          // A new copy is stored so this entry keeps its balanceGet even when the
                          // same creditor is matched again for a later debtor.
                          getLists.add(MembersModal(getList!![j].id!!,
                                                            getList!![j].name!!,
                                                            getList!![j].totalPaid!!,
                                                            getList!![j].shouldPay!!,
                                                            getList!![j].balanceLeftToPay!!,
                                                            getList!![j].balanceLeftToGet!!,
                                                            getList!![j].balanceGet!!,
                                                            getList!![j].group_id!!,
                                                            getList!![j].type!!,
                                                            appUsername,
                                                            getList!![j].phone!!,
                          ))

                          break
                      }else{
                          // Creditor is owed no more than the debt: the creditor is paid off fully
                          // and matching goes on with the next one. Example: C owes 40 and A has
                          // 40 left, so A records 40 and both reach 0.
                          getList!![j].balanceGet = getList!![j].balanceLeftToGet
                          payList!![i].balanceLeftToPay = payList!![i].balanceLeftToPay!!-getList!![j].balanceLeftToGet!!
                          getList!![j].balanceLeftToGet = 0.0
                          var appUsername = getList!![j].app_username?:""
                          if (appUsername.equals("NULL", true)){
                              appUsername=""
                          }
                          getLists.add(MembersModal(getList!![j].id!!,
                                                        getList!![j].name!!,
                                                        getList!![j].totalPaid!!,
                                                        getList!![j].shouldPay!!,
                                                        getList!![j].balanceLeftToPay!!,
                                                        getList!![j].balanceLeftToGet!!,
                                                        getList!![j].balanceGet!!,
                                                        getList!![j].group_id!!,
                                                        getList!![j].type!!,
                                                        appUsername,
                                                        getList!![j].phone!!))
                      }
                  }
              }

              // Label order: the member's name, replaced by app_username unless it is null or
              // "NULL", replaced by "You" when the member's phone contains the saved mobile.
              var label = payList!![i].name.toString()
              var appUsername = payList!![i].app_username
              if (appUsername !=null && !appUsername.equals("NULL", true)){
                  label = appUsername.toString()
              }


              val mobile = PreferenceConnector.getInstance(SwipeHelper.context).loadSavedPreferences("mobile","")
              if (payList!![i].phone!!.contains(mobile)){
                  label= "You"
              }
              // Built with 0.0 as the third argument, then balanceToPay is set to the debt
              // captured before matching.
              val paidModal = SplitwisePaidModal(label, payList!![i].id.toString(), 0.0, getLists)
              paidModal.balanceToPay = balancePay
              splitwisePaidList!!.add(paidModal)
          }

        // Results go to the output screen as Serializable extras, with both totals sent as
        // strings.
        val i = Intent(this,SplitwiseOutpitActivity::class.java)

        i.putExtra("membersList",membersListDummy as Serializable?)
        i.putExtra("totalCost",totalCost.toString())
        i.putExtra("perHeadCost",perHeadCost.toString())
        i.putExtra("splitwiseList",splitwisePaidList as Serializable?)
        Log.e(">>>", splitwisePaidList!!.toString())
        startActivity(i)
        overridePendingTransition(0, 0)
    }

    private fun viewMemberssetListData(){
        // Same share and balance computation as the first half of splitwiseLogic, but without
        // settlement, so payList, getList and splitwisePaidList keep whatever they held.
        totalCost  = 0.0
        for (i in 0 until splitWiseTransectionList!!.size){
          totalCost += splitWiseTransectionList!![i].amount!!.toInt()
        }
        perHeadCost = totalCost/membersList!!.size
        for (i in 0 until membersList!!.size ){

            membersList!![i].shouldPay = perHeadCost

            var payMount = 0.0
            for (j in 0 until splitWiseTransectionList!!.size){

                if (membersList!![i].id == splitWiseTransectionList!![j].user_id){
                    payMount += splitWiseTransectionList!![j].amount!!.toInt()
                }
            }
            membersList!![i].totalPaid = payMount

            if(membersList!![i].totalPaid!! > perHeadCost){
                membersList!![i].balanceLeftToPay = 0.0
                membersList!![i].balanceLeftToGet = membersList!![i].totalPaid!!-perHeadCost
            }else{
                membersList!![i].balanceLeftToPay = perHeadCost-membersList!![i].totalPaid!!
                membersList!![i].balanceLeftToGet = 0.0
            }

            Log.e(">>>",membersList.toString())
        }
        addDummyMemberList()
    }

     private fun groupActivate(){

         Loader.show(this)
         val map = HashMap<String, Any>()
         // Status "0" reopens the group, the value this screen treats as open.
         map["status"] = "0"

        val call = ApiClient.getApiWithToken().groupActivate(intent.getStringExtra("group_id"),map,"application/json", "Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}")
        call.enqueue(object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                Loader.hide()
                // Only isSuccessful is checked here, while groupDeactivate also requires code 200.
                if (response.isSuccessful){
                    // On success the button, groupStatus and menu title are updated locally
                    // without refetching the group.
                    findViewById<FloatingActionButton>(R.id.fabBtn).show()
                    groupStatus = "0"
                    popupMenu!!.menu.getItem(2).title = getString(R.string.close_group)
                    Toast.makeText(SwipeHelper.context,getString(R.string.open_group_toast),Toast.LENGTH_SHORT).show()
                }else{

                    try {
                        Toast.makeText(this@SplitwiseTransectionsActivity, response.body()!!.get("Message").asString, Toast.LENGTH_SHORT).show()

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()

                        Toast.makeText(this@SplitwiseTransectionsActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Loader.hide()
                Log.e("Delete>>>", "delete" + t.message)
            }
        })
    }

    private fun groupDeactivate(){

        Loader.show(this)
        // Closing sends only the group id, with no body.
        val call = ApiClient.getApiWithToken().groupDiactivate(intent.getStringExtra("group_id"),"application/json", "Bearer ${PreferenceConnector.instance.loadSavedPreferences("user_token", "")}")
        call.enqueue(object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                Loader.hide()
                // On success the add button is hidden, groupStatus becomes "1" and the menu item
                // changes to reopen.
                if (response.isSuccessful && response.code() ==200){
                    findViewById<FloatingActionButton>(R.id.fabBtn).hide()
                    groupStatus = "1"
                    popupMenu!!.menu.getItem(2).title = getString(R.string.open_group)
                    Toast.makeText(SwipeHelper.context,getString(R.string.close_group_toast),Toast.LENGTH_SHORT).show()
                }else{

                    try {
                        Toast.makeText(this@SplitwiseTransectionsActivity, response.body()!!.get("Message").asString, Toast.LENGTH_SHORT).show()

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()

                        Toast.makeText(this@SplitwiseTransectionsActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Loader.hide()
                Log.e("Delete>>>", "delete" + t.message)
            }
        })
    }

    private fun hideShowFabButton() {

        findViewById<RecyclerView>(R.id.mySplitwiseRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling down (dy > 0) hides the add button; scrolling up shows it again only
                // while the group is not closed ("1").
                if (dy > 0 && findViewById<FloatingActionButton>(R.id.fabBtn).visibility == View.VISIBLE) {
                    findViewById<FloatingActionButton>(R.id.fabBtn).hide()
                } else if (dy < 0 && findViewById<FloatingActionButton>(R.id.fabBtn).visibility != View.VISIBLE && !groupStatus.equals("1", true)) {
                    findViewById<FloatingActionButton>(R.id.fabBtn).show()
                }
            }
        })
    }

    private fun getCapsSentences(tagName: String): String {
        // Example: "goa  TRIP" is lowercased and split on single spaces into "goa", "" and "trip";
        // the empty piece adds nothing, giving "Goa Trip". A leading space still produces a
        // leading space in the result.
        val splittedStrings: List<String> = tagName.toLowerCase().split(" ").map { it }
        val sb = StringBuilder()
        for (i in splittedStrings.indices) {
            val s = splittedStrings[i]
            if (i > 0 && s.isNotEmpty()) {
                sb.append(" ")
            }
            if (s.isNotEmpty()) sb.append(s.substring(0, 1).toUpperCase()).append(s.substring(1))
        }
        return sb.toString()
    }
}
