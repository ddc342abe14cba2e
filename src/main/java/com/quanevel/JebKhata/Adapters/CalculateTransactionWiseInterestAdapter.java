/*
 * Lists transaction-wise net interest per month in a RecyclerView and reports taps back to its
 * host. The host supplies the model list and a CallBackTransactionwise at construction. Each bind
 * fills in the month, the transaction count and the currency-prefixed net interest, then attaches
 * a click listener to the card that hands that row's month name to the callback.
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

import com.quanevel.JebKhata.Models.CalculateTransactionWiseNetInterestModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.util.ArrayList;

public class CalculateTransactionWiseInterestAdapter extends RecyclerView.Adapter<CalculateTransactionWiseInterestAdapter.ViewHolder> {

    /**
     * Implemented by the host screen to react when a month's card is tapped. It receives only the
     * month name, so the host has to find that month's data itself.
     */
    public interface CallBackTransactionwise {
        void onClickTransactionWise(String monthName);
    }

    Context context;
    ArrayList<CalculateTransactionWiseNetInterestModel> arrayList;
    CallBackTransactionwise callBackTransactionwise;

    public CalculateTransactionWiseInterestAdapter(Context context, ArrayList<CalculateTransactionWiseNetInterestModel> arrayList,
                                                   CallBackTransactionwise callBackTransactionwise) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBackTransactionwise = callBackTransactionwise;
    }

    @NonNull
    @Override
    public CalculateTransactionWiseInterestAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_interestlist, viewGroup, false);
        return new CalculateTransactionWiseInterestAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalculateTransactionWiseInterestAdapter.ViewHolder viewHolder, final int position) {
        String type = arrayList.get(position).getType();
        // Only "credit" and "debit", in any letter case, set a colour. Any other type keeps the
        // colour the view already has, which on a recycled holder is the one set for the row it
        // showed before.
        if (type.equalsIgnoreCase("credit")) {
            viewHolder.tv_interest.setTextColor(context.getResources().getColor(R.color.green_dark));
        } else if(type.equalsIgnoreCase("debit")) {
            viewHolder.tv_interest.setTextColor(context.getResources().getColor(R.color.red));
        }
        viewHolder.tv_month.setText(arrayList.get(position).getMonthName());
        // String.valueOf converts the transaction count to text before it is set on the view.
        viewHolder.tv_transactions.setText(String.valueOf(arrayList.get(position).getTransactions()));
        // The currency comes from preferences with an empty default. For example, currency "USD"
        // and net interest "8.75" give "USD 8.75".
        viewHolder.tv_interest.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "")
                + " " + arrayList.get(position).getNetInterest());

        // Each bind attaches a new listener that replaces the previous one. At tap time it reads
        // the list again, using the position captured when the row was bound.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBackTransactionwise.onClickTransactionWise(arrayList.get(position).getMonthName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once at creation, including the card that receives taps.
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
