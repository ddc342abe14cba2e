/*
 * Shows month-wise interest rows in a RecyclerView, reading one CalculateMonthWiseInterestModel
 * per row from the caller's list. Each bind colours the interest by the row's type and puts the
 * currency stored in preferences in front of it.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.CalculateMonthWiseInterestModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.util.ArrayList;

public class CalculateInterestAdapter extends RecyclerView.Adapter<CalculateInterestAdapter.ViewHolder> {

    Context context;
    ArrayList<CalculateMonthWiseInterestModel> arrayList;
    String rate = "";

    public CalculateInterestAdapter(Context context, ArrayList<CalculateMonthWiseInterestModel> arrayList, String rate) {
        this.context = context;
        this.arrayList = arrayList;
        this.rate = rate;
    }

    @NonNull
    @Override
    public CalculateInterestAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_interestlist, viewGroup, false);
        return new CalculateInterestAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalculateInterestAdapter.ViewHolder viewHolder, int i) {
        // A type of "credit" in any letter case turns the interest green. Every other type,
        // including "debit" or an unknown value, turns it red. Because both branches set a colour,
        // a reused holder never keeps the previous row's colour.
        if (arrayList.get(i).getType().equalsIgnoreCase("credit")) {
            viewHolder.tv_interest.setTextColor(context.getResources().getColor(R.color.green_dark));
        } else {
            viewHolder.tv_interest.setTextColor(context.getResources().getColor(R.color.red));
        }
        viewHolder.tv_month.setText(arrayList.get(i).getMonthName());
        viewHolder.tv_transactions.setText(arrayList.get(i).getTransactions());
        // The currency is read from PreferenceConnector on every bind and defaults to an empty
        // string. With currency "USD" and interest "12.5" the cell reads "USD 12.5"; with no
        // currency saved it reads " 12.5", with a leading space.
        viewHolder.tv_interest.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + arrayList.get(i).getInterest());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the row's views at creation so that binds avoid repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_month, tv_transactions, tv_interest;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_month = itemView.findViewById(R.id.tv_month);
            tv_transactions = itemView.findViewById(R.id.tv_transactions);
            tv_interest = itemView.findViewById(R.id.tv_interest);
            cardView = itemView.findViewById(R.id.cv_main);
        }
    }
}
