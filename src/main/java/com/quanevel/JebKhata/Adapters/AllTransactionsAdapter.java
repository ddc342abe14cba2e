/*
 * Shows a ledger's transactions as rows of date, debit and credit, reformatting the stored
 * yyyy-MM-dd date into the UK medium date style. Amounts pass through
 * CommonMethods.convertFromScientificNotation, and the side that formats to "0" shows "--". A tap
 * reports to the CallBack the row's id, its raw non-zero amount, the formatted date, a note,
 * whether it was a credit or a debit, and its image.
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

import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AllTransactionsAdapter extends RecyclerView.Adapter<AllTransactionsAdapter.ViewHolder> {
    Context context;
    ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList;
     CallBack callBack;

    public AllTransactionsAdapter(ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList, Context context,
                                  CallBack callBack) {
        this.allTransactionsArrayList = allTransactionsArrayList;
        this.context = context;
        this.callBack= callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.items_alltransactions, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never reuses a
     * holder made for one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String date = allTransactionsArrayList.get(position).getDate();
        // The stored amounts must parse as numbers; a null or non-numeric value throws here.
        String debit = CommonMethods.convertFromScientificNotation(Double.parseDouble(allTransactionsArrayList.get(position).getDebit()));
        String credit = CommonMethods.convertFromScientificNotation(Double.parseDouble(allTransactionsArrayList.get(position).getCredit()));
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = "";
        try {
            // A date that fails to parse leaves newDate empty, and the row and the click then
            // carry a blank date.
            Date myDate = originalFormat.parse(date);
            newDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK).format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When at least one side is non-zero, exactly one of these three blocks runs. When both
        // format to "0", none runs and the holder keeps the text it already had.
        if (!debit.equalsIgnoreCase("0") && !credit.equalsIgnoreCase("0")) {
            holder.tv_date.setText(newDate);
            holder.tv_debit.setText(debit);
            holder.tv_credit.setText(credit);

        }
        if (debit.equalsIgnoreCase("0") && !credit.equalsIgnoreCase("0")) {
            holder.tv_date.setText(newDate);
            holder.tv_debit.setText("--");
            holder.tv_credit.setText(credit);
        }
        if (credit.equalsIgnoreCase("0") && !debit.equalsIgnoreCase("0")) {
            holder.tv_date.setText(newDate);
            holder.tv_credit.setText("--");
            holder.tv_debit.setText(debit);
        }
        // A final copy lets the click listener pass on the formatted date.
        final String finalDate = newDate;
        holder.cv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = "";
                String transactionStatus = "";
                // Compares the formatted strings with "0", as the row does, so a raw "0.0" counts
                // as zero too; the amount passed on is the raw one. When both are "0", debit wins
                // because it is checked last.
                if (debit.equalsIgnoreCase("0")) {
                    transactionStatus = "credit";
                    amount = allTransactionsArrayList.get(position).getCredit();
                }
                if (credit.equalsIgnoreCase("0")) {
                    transactionStatus = "debit";
                    amount = allTransactionsArrayList.get(position).getDebit();
                }
                // An empty comment is sent as "No Note"; a null comment would throw.
                String comment = allTransactionsArrayList.get(position).getComment().equalsIgnoreCase("") ?
                        "No Note" : allTransactionsArrayList.get(position).getComment();
                callBack.onClick(allTransactionsArrayList.get(position).getId(), amount, finalDate,
                        comment, transactionStatus, allTransactionsArrayList.get(position).getImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return allTransactionsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_credit, tv_debit;
        CardView cv_main;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_debit = itemView.findViewById(R.id.tv_debit);
            tv_credit = itemView.findViewById(R.id.tv_credit);
            cv_main = itemView.findViewById(R.id.cv_main);
        }
    }

    public interface CallBack {
        void onClick(String id, String amount, String finalDate, String
                comment, String transactionStatus, String image);
    }
}
