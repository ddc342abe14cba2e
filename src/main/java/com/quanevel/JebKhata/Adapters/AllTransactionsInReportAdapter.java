/*
 * Binds report transaction rows into a RecyclerView, one card per ReportSectionModel.Respones
 * entry in the list passed to the constructor. onCreateViewHolder inflates the row layout, and the
 * ViewHolder looks up its views once. onBindViewHolder then formats the entry's debit and credit
 * amounts through CommonMethods, rewrites its date in the UK medium style, and fills the cached
 * views. The adapter reads the caller's list directly, so changes to that list appear only after
 * the caller notifies the adapter.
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

import com.quanevel.JebKhata.Models.ReportSectionModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AllTransactionsInReportAdapter extends RecyclerView.Adapter<AllTransactionsInReportAdapter.ViewHolder> {

    Context context;
    ArrayList<ReportSectionModel.Respones> arrayList;
    /**
     * Parses each entry's stored date, which must match this year-month-day pattern.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Output style for the date cell: the UK medium form, which is day, then abbreviated month
     * name, then year.
     */
    DateFormat df_medium_uk = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);

    public AllTransactionsInReportAdapter(Context context, ArrayList<ReportSectionModel.Respones> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public AllTransactionsInReportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_alltransactionsreport, viewGroup, false);
        return new AllTransactionsInReportAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllTransactionsInReportAdapter.ViewHolder viewHolder, final int i) {
        String debit = arrayList.get(i).getDebit();
        //converting scientific notation to normal numbers
        String debitAmount = CommonMethods.convertFromScientificNotation(Double.parseDouble(debit));

        String credit = arrayList.get(i).getCredit();
        //converting scientific notation to normal numbers
        String creditAmount = CommonMethods.convertFromScientificNotation(Double.parseDouble(credit));

        String date = arrayList.get(i).getDate();

        Date date1;
        // A date that does not match the yyyy-MM-dd pattern lands in the catch and is shown as an
        // empty string instead of stopping the bind.
        try {
            date1 = format.parse(date);
            date = df_medium_uk.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }

        viewHolder.tv_customer_name.setText(arrayList.get(i).getName());
        viewHolder.tv_date.setText(date);

        // The colours are fixed per column and reset on every bind: credit is green and debit is
        // red.
        viewHolder.tv_credit.setTextColor(context.getResources().getColor(R.color.green_dark));
        viewHolder.tv_debit.setTextColor(context.getResources().getColor(R.color.red));

        // Both cells are set on every bind, as holders are reused. The checks compare the
        // formatted amounts, so a value such as "0.00" counts as zero; a zero side shows "-" when
        // the other is not.
        viewHolder.tv_credit.setText(creditAmount);
        viewHolder.tv_debit.setText(debitAmount);
        // Worked case: with debit "0" and credit "250" the first branch runs, so debit shows "-"
        // and credit shows "250". When both formatted amounts equal "0", neither branch runs and
        // both cells keep "0".
        if (debitAmount.equalsIgnoreCase("0") && !creditAmount.equalsIgnoreCase("0")) {
            viewHolder.tv_credit.setText(creditAmount);
            viewHolder.tv_debit.setText("-");
        }
        if (creditAmount.equalsIgnoreCase("0") && !debitAmount.equalsIgnoreCase("0")) {
            viewHolder.tv_debit.setText(debitAmount);
            viewHolder.tv_credit.setText("-");
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Keeps the row's views, found once when the holder is created, so each bind skips the
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_credit, tv_debit, tv_date, tv_customer_name;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cv_main);
            tv_credit = itemView.findViewById(R.id.tv_credit);
            tv_debit = itemView.findViewById(R.id.tv_debit);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
        }
    }
}
