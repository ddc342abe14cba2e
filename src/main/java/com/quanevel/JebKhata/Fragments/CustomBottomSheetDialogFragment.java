/*
 * Builds a customer's transaction report as HTML from a JSON list saved in preferences, then
 * either hands it to the system print dialog or writes it to a PDF in the app's external files
 * folder and shares it with another app. A radio group picks one of three modes (single day, date
 * range, full report), and two date-picker text views set date_one and date_two, which getPdfData
 * reads along with isMultipleDays. Each send or download tap first checks that the dates the mode
 * needs are picked, then calls getPdfData, which rebuilds the shared html field. printContent and
 * filewrite load that field into a new WebView and start the print or PDF work only once the page
 * has finished loading. The context field, set in onAttach, is the one the print, PDF, toast and
 * package calls use.
 */
package com.quanevel.JebKhata.Fragments;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Bottom sheet for choosing a report range. It adds itself through a custom show so that a
 * state-loss commit does not throw.
 */
public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {
    View view;
    ImageView iv_cross_bottom_dialog;
    /**
     * html holds the report last built by getPdfData. filepath is set by walkdir when the PDF is
     * found.
     */
    String html,filepath="";
    String customerPhone, customerName;
    TextView tv_download, tv_send, tv_startdate, tv_enddate;
    private WebView myWebView;
    private int mYear, mMonth, mDay;
    SimpleDateFormat formatter;
    Date date_one, date_two;
    /**
     * Running sums filled in by getPdfData and set back to zero at its end.
     */
    Double totalCredit = 0.0, totalDebit = 0.0, finalBalance = 0.0;
    /**
     * The status flags are 1 once the start or end picker has accepted a date. isMultipleDays is 0
     * for single day, 1 for range and 2 for full report, and it starts in full-report mode.
     */
    int start_date_status = 0, end_date_status = 0, isMultipleDays = 2;
    String endDate, startDate = "";
    Context context;
    RadioGroup rg_main;
    RadioButton rb_single_day, rb_multiple_day, rb_full_report;
    /**
     * pdfDataArrayList1 holds every parsed row, sorted by date. pdfDataArrayList holds only the
     * rows the current mode keeps, and those rows make up the report.
     */
    ArrayList<AllTransactionsModel.Respones> pdfDataArrayList = new ArrayList<>(), pdfDataArrayList1 = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Read once, when the instance is built, from the preference key "pdfData". getPdfData parses
     * this same string on every call, and an empty string skips parsing so the report has no rows.
     */
    String json = PreferenceConnector.getInstance(context).loadSavedPreferences("pdfData", "");
    String netBalanceStatus = "";
    /**
     * Set by walkdir and attached by sendWhatsappMessage.
     */
    File reportFile;

    public CustomBottomSheetDialogFragment() {
        // With a single M the parser takes month 3 as "3" and month 11 as "11". This matches the
        // unpadded day-month-year text the date pickers build.
        formatter = new SimpleDateFormat("dd-M-yyyy");
    }

    /**
     * Name and phone are kept in the arguments too, so a fragment that the system recreates through
     * the no-argument constructor gets them back in onViewCreated.
     */
    public CustomBottomSheetDialogFragment(String customerName, String customerPhone) {
        formatter = new SimpleDateFormat("dd-M-yyyy");
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        Bundle arguments = new Bundle();
        arguments.putString("customerName", customerName);
        arguments.putString("customerPhone", customerPhone);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init finds every child view through it.
        view = inflater.inflate(R.layout.content_dialog_bottom_sheet, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads name and phone back from the arguments, which is how a recreated instance gets
        // them.
        if (getArguments() != null) {
            customerName = getArguments().getString("customerName");
            customerPhone = getArguments().getString("customerPhone");
        }
        // init must run first, because the listeners and getPdfData all use the views it looks up.
        init();
        onclicks();
        selectdate();
        // Builds an html once on opening, in the starting mode. Send and download rebuild it
        // before they use it.
        getPdfData();

        setCurrentDate();
        setListenerOnTextviews();
        radioGroupFunctionality();
    }

    private void getPdfData() {
        // With no saved data nothing is parsed, the totals stay zero, and the html below is still
        // built with an empty table.
        if (!json.isEmpty()) {
            Type type = new TypeToken<ArrayList<AllTransactionsModel.Respones>>() {
            }.getType();
            // Replaces the whole list with a fresh parse, so earlier calls leave nothing behind in
            // it.
            pdfDataArrayList1 = gson.fromJson(json, type);
            for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                String date = pdfDataArrayList1.get(i).getDate();
                // Each row's "yyyy-MM-dd" text becomes a Date at local midnight. The pickers also
                // parse to midnight, so equals, before and after compare whole days.
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date pdfDate = originalFormat.parse(date);
                    pdfDataArrayList1.get(i).setPdfDate(pdfDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Sorts in ascending date order. Collections.sort is stable, so rows on the same day
            // keep their saved order.
            Collections.sort(pdfDataArrayList1, new Comparator<AllTransactionsModel.Respones>() {
                @Override
                public int compare(AllTransactionsModel.Respones o1, AllTransactionsModel.Respones o2) {
                    String date1 = o1.getDate();
                    String date2 = o2.getDate();
                    Date result1 = null, result2 = null;

                    try {
                        result1 = sdf.parse(date1);
                        result2 = sdf.parse(date2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return result1.compareTo(result2);
                }
            });

            // First index whose day is on or after date_one (the size if none). Because the list is sorted, every
            // later index is also on or after date_one.
            int start_range = pdfDataArrayList1.size();
            // The start index is only searched when a date view is showing. In full-report mode
            // both are hidden, and start_range is not used.
            if (tv_startdate.getVisibility() == View.VISIBLE || tv_enddate.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                    if (pdfDataArrayList1.get(i).getPdfDate().equals(date_one) || pdfDataArrayList1.get(i).getPdfDate().after(date_one)) {
                        start_range = i;
                        break;
                    }
                }
            }

            // Cleared so that repeated taps do not add the same rows again.
            pdfDataArrayList.clear();
            // Range mode. end_range ends as the last index on or before date_two (-1 if none), and rows
            // start_range..end_range are taken inclusively. For sorted days [1, 3, 5, 7] with
            // date_one = 3 and date_two = 5, start_range is 1, end_range is 2, and the rows for
            // days 3 and 5 are kept.
            if (isMultipleDays == 1) {
                // The loop does not break, so end_range ends on the last match. For days [1, 3]
                // with a range of 4 to 5, start_range is 2 and end_range is 1, so no rows are
                // copied.
                int end_range = -1;
                for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                    if (pdfDataArrayList1.get(i).getPdfDate().equals(date_two) || pdfDataArrayList1.get(i).getPdfDate().before(date_two)) {
                        end_range = i;
                    }
                }

                for (int i = start_range; i <= end_range; i++) {
                    pdfDataArrayList.add(pdfDataArrayList1.get(i));
                }

            } else if (isMultipleDays == 0) {
                // Single-day mode keeps every row whose day equals date_one, wherever it sits in
                // the list.
                for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                    if (pdfDataArrayList1.get(i).getPdfDate().equals(date_one)) {
                        pdfDataArrayList.add(pdfDataArrayList1.get(i));
                    }
                }
            } else {
                // for complete report
                for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                    pdfDataArrayList.add(pdfDataArrayList1.get(i));
                }
            }

            // Credit and debit are numeric strings, and both are added for every kept row.
            for (int i = 0; i < pdfDataArrayList.size(); i++) {
                totalCredit = totalCredit + Double.valueOf(pdfDataArrayList.get(i).getCredit());
                totalDebit = totalDebit + Double.valueOf(pdfDataArrayList.get(i).getDebit());
            }

            // For example, credit 500 and debit 800 give finalBalance 300 with the "will pay"
            // text. When the two are equal, the balance stays 0.0 and the status stays empty.
            if (totalDebit > totalCredit) {
                finalBalance = totalDebit - totalCredit;
                // The name is HTML-encoded so that characters such as < or & show as text in the
                // report. String.valueOf turns a null name into "null".
                netBalanceStatus = TextUtils.htmlEncode(String.valueOf(customerName)) + " " + getResources().getString(R.string.will_pay);
            } else if (totalCredit > totalDebit) {
                finalBalance = totalCredit - totalDebit;
                netBalanceStatus = TextUtils.htmlEncode(String.valueOf(customerName)) + " " + getResources().getString(R.string.will_receive);
            }
        }

        StringBuilder logoHtml = new StringBuilder();
        StringBuilder balanceHtml = new StringBuilder();
        StringBuilder totalsHtml = new StringBuilder();

        // Name, final balance and status text. This block is placed into summaryHtml below.
        balanceHtml.append("<div style=\"float:left; width:100%;text-align:left;font-size:11px; font-family:HelveticaNeue; padding:0px 10px 12px 0px; box-sizing:border-box;\">" +
                "<br>" + "Customer Name:&nbsp;" + TextUtils.htmlEncode(String.valueOf(customerName)) + "<br><br></strong>" +
                "Final Balance:<br><br>Rs. " + finalBalance + "<br><br>" +
                "(" + netBalanceStatus + ")" +
                "</div>");

        totalsHtml.append("<div style=\"float:left; width:100%;text-align:left;font-size:16px; line-height: 18px; font-family:HelveticaNeue; padding:0px 10px 12px 0px; box-sizing:border-box;\">" +
                "<br>" + "Report Generated at:&nbsp;&nbsp;" + getReportGeneratedTime() + "<br><br>" +
                "Number of Transactions:&nbsp;&nbsp;" + pdfDataArrayList.size() + "<br><br>" +
                "Total Credit(+):&nbsp;&nbsp;Rs. <font color=\"green\">" + totalCredit + "</font><br><br>" +
                "Total Debit(-):&nbsp;&nbsp;Rs. <font color=\"#c42809\">" + totalDebit + "</font>" +
                "</div>");

        // The logo image is taken from the app's assets through the file:android_asset path.
        logoHtml.append("<html><body><table width='150px' style='float:right;' >" + "<tr><td align='right' rowspan='2'" + "width=\"100%\"" + "><img src=\"" + "file:android_asset/khatabookicon.png" + "\" alt=\"" + "img src=" + "\" style=\" margin:0 auto; width:140px;\"> " + "<p style='text-align:center; font-size: 20px; margin-top: 5px; margin-bottom: 10px;'><b> Jebkhata" + " </b></p>" + "</td></tr>");
        logoHtml.append("</table></body></html>");

        // A date range is added to the title only in the two dated modes. Single day shows the
        // same date on both sides.
        String dateString = "";
        if (tv_startdate.getVisibility() == View.VISIBLE || tv_enddate.getVisibility() == View.VISIBLE) {
            // formatter pads the day but not the month, as in "07-3-" followed by the year.
            String strDate = formatter.format(date_one);
            if (rb_single_day.isChecked()) {
                dateString = " (" + strDate + " - " + strDate + ")";
            } else {
                dateString = " (" + strDate + " - " + formatter.format(date_two) + ")";
            }
        }

        String titleHtml = "<html style=\"height:10%\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body style=\"height:10%;\"><div id=\"element\" style=\"float:left; width:100%; padding:0px 0px 10px 0px; position:relative; margin-left:0%; min-height:10%; box-sizing:border-box;\"><div style=\"float:left;font-size:24px; font-family:HelveticaNeue; padding:0px; width:100%; text-align:left; color:#000; position: relative;top: 10px;\">" + logoHtml.toString() + " Transaction Report" +
                dateString + "</div></div>";

        // The summary block has a 162px negative top margin, which lifts it into the area of the
        // title block.
        String summaryHtml = "<div style=\"float:left; width:60%; margin-top: -162px; margin-bottom: 0px; \">" +
                "<div style=\"float:left; width:100%; padding:0px 10px 0px 0px; box-sizing:border-box;\">" +
                "<strong style=\"text-decoration:underline; font-family:HelveticaNeue; line-height: 18px; \">" + "</strong>" + balanceHtml.toString() + "</div>" +
                "<div style=\"float:left; width:50%; white-space:normal;padding:0px 0px 0px 10px; box-sizing:border-box;\">" +
                "<strong style=\"text-decoration:underline; font-family:HelveticaNeue;\">" + "</strong>" +
                "" + "</div>" +
                "</div>";

        StringBuilder table = new StringBuilder();
        // The header row has four columns: serial number, date, credit and debit.
        table.append("<html><body><table border='1' width='100%' rules='rows' cellpadding='10' bordercolor='#b3b3b3' style=\"border-collapse:collapse;\"><tr bgcolor=\"#F0F0F0\"><th>S.No</th><th>DATE</th><th>CREDIT(+)</th><th>DEBIT(-)</th></tr>");

        for (int i = 0; i < pdfDataArrayList.size(); i++) {
            String strCredit = "", strDebit = "";
            strCredit = pdfDataArrayList.get(i).getCredit();
            strDebit = pdfDataArrayList.get(i).getDebit();
            String date = pdfDataArrayList.get(i).getDate();
            // Rewrites each date as dd/MM/yyyy. If parsing fails, the raw text is shown instead.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date pdfDate = originalFormat.parse(date);
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = targetFormat.format(pdfDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the exact text "0" is blanked. This way a row shows just its credit side or
            // just its debit side.
            if (strCredit.equalsIgnoreCase("0")) {
                strCredit = "";
            }

            if (strDebit.equalsIgnoreCase("0")) {
                strDebit = "";
            }

            // Even indexes are plain and odd indexes are shaded, so rows numbered 2, 4 and so on
            // are coloured.
            if (i % 2 == 0) {
                table.append("<tr align='center'>" + "<td>").append(i + 1).append("</td>" + "<td>").append(date).append("</td>" + "<td style=\"color: green\">").append(strCredit).append("</td>" + "<td style=\"color:#c42809\">").append(strDebit).append("</td></tr>");
            } else {
                table.append("<tr align='center' " + "bgcolor=\"#D0C1F5\"" + "><td>").append(i + 1).append("</td>" + "<td>").append(date).append("</td>" + "<td style=\"color: green\">").append(strCredit).append("</td>" + "<td style=\"color:#c42809\">").append(strDebit).append("</td></tr>");
            }

            // The totals row follows the last data row, so an empty list gets no totals row.
            if (i == pdfDataArrayList.size() - 1) {
                table.append("<tr align='center' " + "bgcolor=\"#F0F0F0\"" + "><th>").append("").append("</th>" + "<th>").append("Total").append("</th>" + "<th style=\"color: green\">").append(totalCredit).append("</th>" + "<th style=\"color:#c42809\">").append(totalDebit).append("</th></tr>");
            }
        }

        table.append("</table></body></html>");

        // The table sits in a footer div, and the full page is title, summary and footer joined in
        // that order.
        String footerHtml = "</div><div id=\"footer\" " + "style=\"position:absolute:bottom:0px;float:left; padding:0px 0px 0px 0px; background-color:#FFFFFF; margin-left:0%; width:100%; position:relative; right:0; left:0; bottom:0px;\"" + ">" +
                "<div style=\"float:left; width:100%;\">" + table.toString() +
                "</div>" +
                "</div>" +
                "</body></html>";

        html = titleHtml + summaryHtml + footerHtml;

        // Reset so the next call does not add onto this call's sums, nor show this call's
        // balance when its own credit and debit are equal.
        totalCredit = 0.0;
        totalDebit = 0.0;
        finalBalance = 0.0;
        netBalanceStatus = "";
    }

    /**
     * Current moment as day/month/year with a 12-hour time and an AM/PM marker.
     */
    private String getReportGeneratedTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        return sdf.format(date);
    }

    private void onclicks() {
        iv_cross_bottom_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Share path. The three visibility cases match the three modes, and a date counts as
        // picked once the text view no longer shows its prompt. The html is rebuilt first, and an
        // empty result gives a no-record toast instead of a file.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_enddate.getVisibility() == View.VISIBLE && tv_startdate.getVisibility() == View.VISIBLE) {
                    // The comparison ignores case. While the text still equals the prompt string,
                    // no date has been chosen.
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_start_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_start_date), Toast.LENGTH_SHORT).show();
                    } else if (tv_enddate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_end_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_end_date), Toast.LENGTH_SHORT).show();
                    } else {
                        getPdfData();
                        if (pdfDataArrayList.size() == 0) {
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        } else {
                            filewrite(html, v);
                        }
                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.VISIBLE) {
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_date), Toast.LENGTH_SHORT).show();
                    } else {
                        getPdfData();
                        if (pdfDataArrayList.size() == 0) {
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        } else {
                            filewrite(html, v);
                        }
                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.GONE) {
                    getPdfData();
                    if (pdfDataArrayList.size() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                    } else {
                        filewrite(html, v);
                    }
                }
            }
        });

        // Same checks as send, but a non-empty report goes to printContent, which opens the system
        // print dialog.
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_enddate.getVisibility() == View.VISIBLE && tv_startdate.getVisibility() == View.VISIBLE) {
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_start_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_start_date), Toast.LENGTH_SHORT).show();
                    } else if (tv_enddate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_end_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_end_date), Toast.LENGTH_SHORT).show();
                    } else {
                        getPdfData();
                        if (pdfDataArrayList.size() == 0) {
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        } else {
                            printContent(null);
                        }

                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.VISIBLE) {
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_date), Toast.LENGTH_SHORT).show();
                    } else {
                        getPdfData();
                        if (pdfDataArrayList.size() == 0) {
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        } else {
                            printContent(null);
                        }

                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.GONE) {
                    getPdfData();
                    if (pdfDataArrayList.size() == 0) {
                        Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                    } else {
                        printContent(null);
                    }

                }
            }
        });
    }

    /**
     * Loading into the WebView is asynchronous. The print job starts in onPageFinished so that the
     * adapter prints the rendered page, and myWebView keeps a reference to the view meanwhile.
     */
    public void printContent(View view) {
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Returning false lets the WebView load any link itself rather than passing it to
                // another app.
                return false;
            }
        });
        // The report is loaded from the html field with no base URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        myWebView = webView;
    }

    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("MyDocument");

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        // Print settings: US letter paper, no margins, and a resolution entry with id "pdf".
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.NA_LETTER);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 1, 1));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        printManager.print(jobName,
                printAdapter, builder.build());
    }

    /**
     * Works like printContent, but the finished page is written to a file for sharing. The callers
     * pass the html field, so the parameter and this.html hold the same text, and the parameter is
     * only logged.
     */
    private void filewrite(String html, View view) {
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        Log.e("OK", html + "");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView loadedView, String url) {
                // Passes the tapped view on to the share step.
                createWebPrintJob_share(loadedView, view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                return false;
            }
        });
        webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
        myWebView = webView;
    }

    private void createWebPrintJob_share(WebView webView, final View share) {

        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + getResources().getString(R.string.document);
        PrintAttributes printAttrs = null;
        // PrintAttributes.Builder exists from KITKAT onward. On older versions printAttrs stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printAttrs = new PrintAttributes.Builder().
                    setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                    setResolution(new PrintAttributes.Resolution("pdf", "pdf", 100, 600)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();
        }

        // The PDF goes to the root of the app's external files folder, always under the name
        // "Resource-JebKhata.pdf".
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath());
        PdfPrint pdfPrint = new PdfPrint(printAttrs);
        // The share waits until the adapter has written the file.
        pdfPrint.print(webView.createPrintDocumentAdapter(jobName), file, "Resource-JebKhata.pdf", () -> sharedata(share));


    }

    /**
     * Lists the same folder again to find the written file.
     */
    private void sharedata(View view) {
        String path = context.getExternalFilesDir(null).getAbsolutePath();
        walkdir(new File(path));
    }

    /**
     * Takes the first file whose name ends with the report name as reportFile. If none matches,
     * reportFile keeps whatever it held before, and the share still goes ahead.
     */
    private void walkdir(File dir) {
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (File file : listFile) {
                if (file.getName().endsWith("Resource-JebKhata.pdf")) {
                    reportFile = file;
                    filepath = file.getAbsolutePath();
                    break;
                }
            }

            // With the target app installed and enabled, the file is sent. Otherwise a dialog
            // offers to install it, and choosing no closes the bottom sheet.
            if (isAppInstalled("com.whatsapp")) {
                sendWhatsappMessage();
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(getResources().getString(R.string.want_to_install_whatsapp))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                installAppFromAppStore();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Switching modes changes which date views show, and getPdfData and the tap checks read those
     * visibilities.
     */
    private void radioGroupFunctionality() {
        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_single_day:
                        tv_startdate.setVisibility(View.VISIBLE);
                        tv_enddate.setVisibility(View.GONE);

                        // The hidden end view is reset to its prompt too. Clearing end_date_status
                        // lets the start picker accept any date again.
                        tv_startdate.setText(getResources().getString(R.string.select_date));
                        tv_enddate.setText(getResources().getString(R.string.select_end_date));
                        end_date_status = 0;
                        isMultipleDays = 0;

                        break;
                    case R.id.rb_multiple_days:
                        tv_startdate.setVisibility(View.VISIBLE);
                        tv_enddate.setVisibility(View.VISIBLE);
                        // Only the start prompt is reset here. The end text, date_two and both
                        // status flags keep their earlier values.
                        tv_startdate.setText(getResources().getString(R.string.select_start_date));
                        isMultipleDays = 1;

                        break;
                    case R.id.rb_full_report:
                        tv_enddate.setVisibility(View.GONE);
                        tv_startdate.setVisibility(View.GONE);
                        // Both views are hidden, so the taps skip date checks and getPdfData
                        // copies every row.
                        isMultipleDays = 2;

                        break;

                }
            }
        });
    }

    private void init() {
        tv_send = view.findViewById(R.id.tv_send);
        tv_download = view.findViewById(R.id.tv_download);
        iv_cross_bottom_dialog = view.findViewById(R.id.iv_cross_bottom_dialog);
        tv_startdate = view.findViewById(R.id.tv_start_date);
        tv_enddate = view.findViewById(R.id.tv_end_date);
        rb_single_day = view.findViewById(R.id.rb_single_day);
        rb_multiple_day = view.findViewById(R.id.rb_multiple_days);
        rb_full_report = view.findViewById(R.id.rb_full_report);
        rg_main = view.findViewById(R.id.rg_main);
    }

    /**
     * Today's year, zero-based month and day become the starting date shown by both pickers.
     */
    private void selectdate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    String todayDateSting;

    /**
     * Stores today in formatter's pattern.
     */
    private void setCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        todayDateSting = formatter.format(currentLocalTime);
    }

    // Setting up on click listener on textviews
    private void setListenerOnTextviews() {
        // Once an end date is accepted, a new start date must not fall after it. Before that, any
        // start date is accepted.
        tv_startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date Picker Dialog
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        if (end_date_status == 0) {
                            // DatePicker months are zero-based, hence month + 1. The text is
                            // day-month-year, which formatter parses back.
                            tv_startdate.setText(day + "-" + (month + 1) + "-" + year);
                            start_date_status = 1;
                            try {
                                date_one = formatter.parse(day + "-" + (month + 1) + "-" + year);
                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                startDate = originalFormat.format(date_one);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A refused date stays out of the filter.
                            Date accepted = date_one;
                            String acceptedStart = startDate;
                            try {
                                date_one = formatter.parse(day + "-" + (month + 1) + "-" + year);
                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                startDate = originalFormat.format(date_one);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // after is strict, so a start equal to the end is accepted. With an
                            // end on day 10, picking day 12 shows the toast and restores the
                            // earlier start.
                            if (date_one.after(date_two)) {
                                Toast.makeText(getContext(), getResources().getString(R.string.end_date_cannot_be_before_start_date), Toast.LENGTH_SHORT).show();
                                date_one = accepted;
                                startDate = acceptedStart;
                            } else {
                                tv_startdate.setText(day + "-" + (month + 1) + "-" + year);
                                start_date_status = 1;

                                // Builds the same year-month-day as the parse above. The current
                                // time of day set in the Calendar does not show in the yyyy-MM-dd
                                // text.
                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar cal = Calendar.getInstance(); // creates calendar
                                cal.set(Calendar.YEAR, year); // sets the picked year
                                cal.set(Calendar.MONTH, month); // sets the picked month (zero based)
                                cal.set(Calendar.DAY_OF_MONTH, day); // sets the picked day
                                Date currentLocalTime = cal.getTime();
                                startDate = originalFormat.format(currentLocalTime);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);

                // No future day can be picked.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        tv_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog mDatePicker = null;
                // Date Picker Dialog
                mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // Once a start date is accepted, the end date must not fall before it, and
                        // equal days are accepted. Before a start exists, any end date is
                        // accepted, and the start picker checks the pair later.
                        if (start_date_status == 1) {
                            // A refused date stays out of the filter.
                            Date accepted = date_two;
                            String acceptedEnd = endDate;
                            try {
                                date_two = formatter.parse(day + "-" + (month + 1) + "-" + year);

                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                endDate = originalFormat.format(date_two);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (date_two.before(date_one)) {
                                Toast.makeText(getContext(), getResources().getString(R.string.start_date_cannot_be_after_end_date), Toast.LENGTH_SHORT).show();
                                date_two = accepted;
                                endDate = acceptedEnd;
                            } else {
                                tv_enddate.setText(day + "-" + (month + 1) + "-" + year);

                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                endDate = originalFormat.format(date_two);
                                end_date_status = 1;
                            }
                        } else {
                            tv_enddate.setText(day + "-" + (month + 1) + "-" + year);
                            end_date_status = 1;

                            try {
                                date_two = formatter.parse(day + "-" + (month + 1) + "-" + year);

                                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                endDate = originalFormat.format(date_two);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, mYear, mMonth, mDay);

                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });
    }

    /**
     * Adds the sheet through its own transaction with commitAllowingStateLoss, so showing it after
     * state is saved does not throw. An IllegalStateException from the manager is logged.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used for every toast, WebView, print, file and package call here.
        this.context = context;
    }

    /**
     * True only when the package is found and its application is enabled. A missing package gives
     * false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    private void installAppFromAppStore() {
        try {
            // Tries the store's market scheme first. If no activity handles it, the web page for
            // the same app is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }

    /**
     * Sends the report with ACTION_SEND to one fixed package, including a text extra and the file
     * as a content URI.
     */
    private void sendWhatsappMessage() {
        Uri uri = null;
        String whatsappContact = customerPhone;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, "Resource-Jebkhata");
        sendIntent.setPackage("com.whatsapp");

        try {
            // The authority is this app's package name plus ".provider". If the URI cannot be
            // made, uri stays null and the intent is sent without a file.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", reportFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendIntent.putExtra("jid", whatsappContact + "@s.whatsapp.net");
        sendIntent.setType("*/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(sendIntent);
    }
}
