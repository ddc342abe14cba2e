/*
 * Renders a split computed elsewhere and passed in entirely through the Intent: two serialized
 * lists and two amounts as strings. onCreate casts the lists, formats both amounts, and binds one
 * RecyclerView per list, member balances through SplitwiseMemberListAdapter and payments through
 * SplitwiseOutputAdapter. Nothing is fetched or saved here.
 */
package com.quanevel.JebKhata.Activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal
import com.quanevel.JebKhata.Models.SplitwisePaidModal
import com.quanevel.JebKhata.R
import com.lanvaria.archvalet368153.Adapters.SplitwiseMemberListAdapter
import com.lanvaria.archvalet368153.Adapters.SplitwiseOutputAdapter

import java.text.DecimalFormat

/**
 * Shows the settle-up split that SplitwiseTransectionsActivity works out: the total, each
 * person's share, every member's balance and who pays whom.
 */
class SplitwiseOutpitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splitwise_outpit)

        // The casts are unchecked: the extras must be ArrayLists of these element types, and a
        // missing extra fails the non-null cast at once.
        @Suppress("UNCHECKED_CAST")
        val membersList = intent.getSerializableExtra("membersList") as ArrayList<MembersModal>
        @Suppress("UNCHECKED_CAST")
        val splitwiseList = intent.getSerializableExtra("splitwiseList") as ArrayList<SplitwisePaidModal>

        // Pattern "0.#" keeps at most one decimal and drops a trailing zero: 1250.0 shows as
        // "1250", 333.33 as "333.3". Because of !!, both amount strings must be present and parse
        // as numbers, or onCreate throws.
        val df = DecimalFormat("0.#")
        findViewById<TextView>(R.id.totalCostTxt).text = df.format(intent.getStringExtra("totalCost")!!.toDouble())
        findViewById<TextView>(R.id.perHeadCostTxt).text = df.format(intent.getStringExtra("perHeadCost")!!.toDouble())

        val membersRecycler = findViewById<RecyclerView>(R.id.outputMembersRecycler)
        membersRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        membersRecycler.adapter = SplitwiseMemberListAdapter(this, membersList)

        val whoPaysRecycler = findViewById<RecyclerView>(R.id.whoPaysWhomRecycler)
        whoPaysRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        whoPaysRecycler.adapter = SplitwiseOutputAdapter(this, splitwiseList)

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // overridePendingTransition(0, 0) right after finish turns off the closing animation.
            finish()
            overridePendingTransition(0, 0)
        }
    }
}
