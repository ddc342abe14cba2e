/*
 * Binds each ledger member into a list row that shows the net balance, who owes whom, an
 * initial-letter badge and the address. While binding, it writes the computed status and net
 * balance back into the same list items, and the row click reads them from there. The owner
 * supplies the list and a CallBack whose onClick receives the row's id, name, balance, status and
 * phone.
 */
package com.quanevel.JebKhata.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.util.ArrayList;

public class AllChildsInKhataAdapter extends RecyclerView.Adapter<AllChildsInKhataAdapter.ViewHolder> {
    Context context;
    ArrayList<AllChildsInKhataModel.Respones> allChildsList;
    CallBack callBack;
    String status = "0";

    public AllChildsInKhataAdapter(ArrayList<AllChildsInKhataModel.Respones> allChildsList, Context context, CallBack callBack) {
        this.allChildsList = allChildsList;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.items_allchilds, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The net balance is the larger amount minus the smaller. For example, credit 500 and
        // debit 200 give 300 with status "1" and the receive label in green. Credit 200 and debit
        // 500 give 300 with status "2" and the pay label in red. Equal amounts give status "0" and
        // hide the label.
        final String customerName = allChildsList.get(position).getName();
        final String customerAdrress = allChildsList.get(position).getAddress();
        final String credit = allChildsList.get(position).getCredit();

        double creditAmount = 0, debitAmount = 0;
        double finalAmount = 0;
        // If either amount is null, both stay 0 and the row counts as settled. A non-numeric
        // string makes parseDouble throw.
        if (credit != null && allChildsList.get(position).getDebit() != null) {
            creditAmount = Double.parseDouble(allChildsList.get(position).getCredit());
            debitAmount = Double.parseDouble(allChildsList.get(position).getDebit());
        }
        if (creditAmount > debitAmount) {
            double amount = creditAmount - debitAmount;
            finalAmount = amount;
            // The status is stored on the model, so the click handler passes along the value
            // computed here.
            allChildsList.get(position).setTransactionStatus("1");
            holder.tv_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(amount));
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText(context.getResources().getString(R.string.they_will_receive__));
            status = "1";
            holder.tv_comment.setTextColor(context.getResources().getColor(R.color.green));

        } else if (creditAmount < debitAmount) {
            double amount = debitAmount - creditAmount;
            finalAmount = amount;
            allChildsList.get(position).setTransactionStatus("2");
            status = "2";
            holder.tv_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(amount));
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText(context.getResources().getString(R.string.they_will_pay__));
            holder.tv_comment.setTextColor(context.getResources().getColor(R.color.red));

        } else {
            allChildsList.get(position).setTransactionStatus("0");
            holder.tv_comment.setVisibility(View.GONE);
            holder.tv_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(0.0));
        }
        // finalAmount stays 0 when credit and debit are equal, so the stored net balance is "0.0".
        allChildsList.get(position).setNetBalance(String.valueOf(finalAmount));
        // Only the first character is capitalised, and the badge shows that letter; an empty or
        // null name would throw here.
        String cap = customerName.substring(0, 1).toUpperCase() + customerName.substring(1);
        String letter = cap.substring(0, 1);
        String customerAddress = "";
        // An empty address leaves the row's address blank; a null address would throw.
        if (!customerAdrress.equalsIgnoreCase("")) {
            customerAddress = customerAdrress.substring(0, 1).toUpperCase() + customerAdrress.substring(1);
        }
        holder.tv_letter.setBackground(CommonMethods.setRandomColors(context));
        holder.tv_letter.setText(letter);
        holder.tv_customer_name.setText(cap);
        holder.tv_address.setText(customerAddress);
        // A final copy lets the anonymous click listener read the balance.
        final double finalAmount1 = finalAmount;
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the bound position when the row is clicked, not when it is
                // bound.
                callBack.onClick(allChildsList.get(position).getId(), allChildsList.get(position).getName(),
                        String.valueOf(finalAmount1), allChildsList.get(position).getTransactionStatus(),
                        allChildsList.get(position).getPhone());
            }
        });
    }


    @Override
    public int getItemCount() {
        return allChildsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_customer_name, tv_address, tv_amount, tv_letter, tv_comment;
        CardView cardView;
        LinearLayout mainLyt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLyt = itemView.findViewById(R.id.mainLyt);
            cardView = itemView.findViewById(R.id.cv_main);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_comment = itemView.findViewById(R.id.tv_comment);
            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            tv_letter = itemView.findViewById(R.id.tv_letter);
            tv_address = itemView.findViewById(R.id.tv_customer_address);

        }
    }

    public interface CallBack {
        void onClick(String id, String name, String amount, String status, String phone);

        void deleteUser(String id, int pos);
    }
}
