/*
 * Fetches one ledger's transactions from the server for a single day, a date range or all time,
 * shows them in a list with credit and debit totals, and can turn the same data into an HTML
 * report sent to the system print service. onViewCreated binds the views, wires the listeners and
 * makes a first fetch with no loader. After that, radio-group changes and date-picker choices set
 * startDate and endDate and call getReportDataApi, whose callback filters rows into
 * pdfDataArrayList, stores the totals and rebuilds the list adapter. The download button reads
 * that same list and those totals: getPdfData sorts the list and builds the html field, then
 * printContent loads it into an off-screen WebView whose onPageFinished starts createWebPrintJob.
 */
package com.quanevel.JebKhata.TabClasses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.AllTransactionsInReportAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.ReportSectionModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Reports extends Fragment {

    /**
     * Root view inflated in onCreateView and kept so init can look up its children; onViewCreated
     * runs after it is set.
     */
    View view;
    /**
     * Set in onAttach, so it is available from onViewCreated on; the network callbacks also use it
     * when a response arrives later.
     */
    Context context;
    TextView tv_total_credit, tv_total_debit, tv_total_transactions, tv_startdate, tv_enddate, tv_download_pdf;
    RecyclerView rv_allTransactions;
    LinearLayoutManager linearLayoutManager;
    AllTransactionsInReportAdapter allTransactionsInReportAdapter;
    NestedScrollView nestedScrollView;
    RadioButton rb_single_day, rb_multiple_day, rb_full_report;
    RadioGroup rg_main;
    /**
     * Today's year, zero-based month and day, captured once by selectdate and used as the initial
     * selection of every date picker; a pick does not change them.
     */
    private int mYear, mMonth, mDay;
    String todayDateSting;
    /**
     * Flags that are 0 or 1 and record whether a start or an end date has been picked. Each picker
     * reads the other's flag to decide whether the new date must be checked against the other end
     * of the range.
     */
    int start_date_status = 0, end_date_status = 0;
    /**
     * date_one is the start date and date_two the end date, parsed from picker values; both stay
     * null until a date is picked.
     */
    Date date_one, date_two;
    /**
     * Parses the picker text, built as day-month-year without zero padding, and formats dates for
     * the report title.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Produces the year-month-day text that is sent to the server in startDate and endDate.
     */
    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
    String netBalanceStatus;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Rows of the last successful response that have a non-zero amount. The list adapter and the
     * print builder use this same list object, and it is cleared at the start of every response.
     */
    ArrayList<ReportSectionModel.Respones> pdfDataArrayList=new ArrayList<>();
    /**
     * Raw row list of the last successful response, replaced each time and used only as the source
     * for the filter.
     */
    ArrayList<ReportSectionModel.Respones> pdfDataArrayList1=new ArrayList<>();

    int isMultipleDays=0;
    /**
     * Totals taken from the server response body, not summed from the filtered rows; they keep
     * their previous values when a response is not successful.
     */
    Double totalCredit = 0.0;
    Double totalDebit = 0.0;
    Double finalBalance = 0.0;

    private WebView myWebView;

    /**
     * startDate and endDate are year-month-day strings; empty strings are sent when the full
     * report is chosen.
     */
    String filepath="", startDate = "", endDate = "", customerName;
    /**
     * Complete report document built by getPdfData and loaded by printContent, so getPdfData must
     * run first.
     */
    String html;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.reports, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the context field, which onAttach sets before onViewCreated runs.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // init must run first, because every later step reads the view fields it assigns.
        init();
        onClicks();
        selectdate();
        setCurrentDate();
        setListenerOnTextviews();
        radioGroupFunctionality();
        // The first fetch shows no loader and, with no dates picked yet, sends empty start and end
        // dates.
        getReportDataApi(false);
    }

    private void onClicks() {
        tv_download_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field visibility stands for the mode: both fields visible means a date range,
                // only the start field means a single day, and neither means the full report.
                // Placeholder label text means no date has been picked yet.
                if (tv_enddate.getVisibility() == View.VISIBLE && tv_startdate.getVisibility() == View.VISIBLE) {
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_start_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_start_date), Toast.LENGTH_SHORT).show();
                    } else if (tv_enddate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_end_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_end_date), Toast.LENGTH_SHORT).show();
                    } else {
                        // Builds the document from the rows already fetched and does not fetch
                        // again. An empty list produces a toast and no print job.
                        getPdfData();
                        if(pdfDataArrayList.size()==0){
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        }else{
                            printContent(null);
                        }
                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.VISIBLE) {
                    if (tv_startdate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                        Toast.makeText(context, getResources().getString(R.string.please_select_date), Toast.LENGTH_SHORT).show();
                    } else {
                        getPdfData();
                        if(pdfDataArrayList.size()==0){
                            Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        }else{
                            printContent(null);
                        }
                    }
                } else if (tv_enddate.getVisibility() == View.GONE && tv_startdate.getVisibility() == View.GONE) {
                    getPdfData();
                    if(pdfDataArrayList.size()==0){
                        Toast.makeText(context, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                    }else{
                        printContent(null);
                    }
                }
            }
        });
    }

    public void printContent(View view) {

        // A WebView created for each print and never added to a layout; it exists only to render
        // the html field.
        WebView webView = new WebView(context);
        webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The print job must wait until the page has finished loading, so it is started from
        // onPageFinished rather than right after loading.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView wv, String url) {
                createWebPrintJob(wv);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) {

                return false;
            }

        });
        webView.loadDataWithBaseURL( null, html, "text/html", "utf-8",  null);
        // Keeps a reference to the WebView from the latest print request.
        myWebView = webView;
    }

    private void createWebPrintJob(WebView wv) {

        PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = null;
        String name = "";
        // The adapter renders whatever the WebView has loaded; the string is the document name the
        // adapter gives the output.
        printAdapter = wv.createPrintDocumentAdapter("MyDocument");
        // Job name shown by the print service, built from the app name string.
        name = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // Starting attributes for the system print dialog: US Letter paper, a one-unit resolution
        // and no minimum margins.
        builder.setMediaSize(PrintAttributes.MediaSize.NA_LETTER);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 1, 1));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintAttributes attrs = builder.build();
        manager.print(name, printAdapter, attrs);

    }

    private void  getPdfData(){
        final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        // Sorts the rows in place by their year-month-day date, oldest first. Because the list
        // adapter holds the same list object, the on-screen list shares this order.
        Collections.sort(pdfDataArrayList, new Comparator<ReportSectionModel.Respones>() {
            @Override
            public int compare(ReportSectionModel.Respones p1, ReportSectionModel.Respones p2) {
                String firstDate = p1.getDate();
                String secondDate = p2.getDate();
                Date date1 = null, date2 = null;
                try {
                    date1 = dateformat.parse(firstDate);
                    date2 = dateformat.parse(secondDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return date1.compareTo(date2);
            }
        });
        // 12-hour local timestamp with an AM/PM marker, printed at the top of the summary.
        String currentDate = getReportGeneratedTime();
        StringBuilder topHTMLTable = new StringBuilder();
        topHTMLTable.append("<div style=\"float:left; width:100%;text-align:left;font-size:16px; line-height: 18px; font-family:HelveticaNeue; padding:0px 10px 12px 0px; box-sizing:border-box;\">");
        topHTMLTable.append("<br>").append("Report Generated at:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentDate);
        // The count is the number of filtered rows, while the totals printed below come from the
        // server.
        topHTMLTable.append("<br>").append("<br>").append("</strong>").append("Number of Transactions:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(pdfDataArrayList.size());
        // The currency symbol comes from preferences and is empty when none is saved.
        topHTMLTable.append("<br>").append("<br>").append("Total Credit(+):&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(PreferenceConnector.getInstance(context).loadSavedPreferences("currency","")+" ").append("<font color=\"green\">"+totalCredit+"</font>");
        topHTMLTable.append("<br>").append("<br>").append("Total Debit(-):&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(PreferenceConnector.getInstance(context).loadSavedPreferences("currency","")+" ").append("<font color=\"#c42809\">"+totalDebit+"</font>");
        topHTMLTable.append("</div>");

        StringBuilder build = new StringBuilder();
        // Small table holding the logo and the app title, floated to the right of the header.
        build.append("<html><body><table width='150px' style='float:right;' >");
        build.append("<tr><td align='right' rowspan='2'" + "width=\"" + "100%" + "\"" + ">" + "<img src=\"" + "file:android_asset/khatabookicon.png" + "\"" + " " + "alt=\"" + "img src=\"" + " style=" + "\"" + " margin:0 auto; width:140px;" + "\"" + ">" + " <p style='text-align:center; font-size: 20px; margin-top: 5px; margin-bottom: 10px;'><b> Jebkhata </b></p>" + "</td></tr>");
        build.append("<tr>" + "<td align='right'" + "width=\"" + "40" + "%" + "\"" + " > " + "</td></tr>");
        build.append("</table></body></html>");

        String dates = "";

        // Builds the title suffix. Single-day mode repeats date_one on both sides, giving "(D -
        // D)", while range mode gives "(start - end)", both in dd-MM-yyyy form. The full report
        // has no suffix.
        if(rb_single_day.isChecked()||rb_multiple_day.isChecked()){
            String single_day = formatter.format(date_one);

            dates="("+single_day;
            if(rb_single_day.isChecked()){
                dates=dates+" - "+single_day+")";
            }else{
                dates=dates+" - "+formatter.format(date_two)+")";
            }
        }

        String header_html = "";
        StringBuilder header_html_1 = new StringBuilder();
        header_html_1.append("<html style=\"height:" + "10" + "%" + "\">");
        header_html_1.append("<head><meta http-equiv=\"" + "Content-Type" + "\" content=\"" + "text/html; charset=utf-8\"></head><body style=\"height:" + "10" + "%;"+ "\">");
        header_html_1.append("<div id=\"element\" style=\"float:left; width:100%; padding:0px 0px 10px 0px; position:relative; margin-left:0%; min-height:" + "10" + "%; box-sizing:border-box;\">");
        // Header block: the logo table followed by the title text with the date suffix.
        header_html_1.append("<div style=\"float:left;font-size:24px; font-family:HelveticaNeue; padding:0px; width:100%; text-align:left; color:#000; position: relative;top: 10px;\">").append(build).append(" Transaction Report"+dates).append("</div>");
        header_html_1.append("</div>");
        header_html = header_html_1.toString();

        String top_html = "";
        StringBuilder top_html_1 = new StringBuilder();
        // The negative top margin lifts the summary block up so it sits beside the header and logo
        // instead of below them.
        top_html_1.append("<div style=\"float:left; width:60%; margin-top: -162px; margin-bottom: 0px; \">");
        top_html_1.append("<div style=\"float:left; width:100%; padding:0px 10px 0px 0px; box-sizing:border-box;\">");
        top_html_1.append("<strong style=\"text-decoration:underline; font-family:HelveticaNeue; line-height: 18px; \">").append("</strong>").append(topHTMLTable);
        top_html_1.append("</div>");
        top_html_1.append("<div style=\"float:left; width:50%; white-space:normal;padding:0px 0px 0px 10px; box-sizing:border-box;\">");
        top_html_1.append("<strong style=\"text-decoration:underline; font-family:HelveticaNeue;\">").append("</strong>");
        top_html_1.append("</div>");
        top_html_1.append("</div>");
        top_html = top_html_1.toString();

        StringBuilder builderTable= new StringBuilder();
        // Transaction table with a fixed header row: serial number, date, name, credit and debit.
        builderTable.append("<html><body><table border='1' width='100%' rules='rows' cellpadding='10' bordercolor='#b3b3b3' style=\"border-collapse:collapse;\">").append("<tr bgcolor=\"#F0F0F0\"><th>S.No</th><th>DATE</th><th>NAME</th><th>CREDIT(+)</th><th>DEBIT(-)</th></tr>");
        for (int i = 0; i < pdfDataArrayList.size(); i++) {
            // Amounts arrive as strings; Double.parseDouble throws NumberFormatException on text
            // that is not a number.
            Double credit = Double.parseDouble(pdfDataArrayList.get(i).getCredit());
            Double debit = Double.parseDouble(pdfDataArrayList.get(i).getDebit());
            String date = pdfDataArrayList.get(i).getDate();
            String name = pdfDataArrayList.get(i).getName();
            // The name is user data shown in a script-enabled WebView
            if (name != null) {
                name = TextUtils.htmlEncode(name);
            }

            String inputPattern = "yyyy-MM-dd";
            String outputPattern = "dd/MM/yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            try {
                // Rewrites the date from year-month-day to day/month/year. If parsing fails, date
                // keeps the server's text, because the assignment is skipped.
                date = outputFormat.format(inputFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Even indexes give plain rows and odd indexes give shaded rows; the serial number is
            // i + 1, so the first row shows 1.
            if(i%2==0){
                builderTable.append("<tr align='center'>").append("<td>").append(i + 1).append("</td>");
                builderTable.append("<td>").append(date).append("</td>").append("<td>").append(name).append("</td>");
                builderTable.append("<td style=\"color: green\">").append(CommonMethods.convertFromScientificNotation(credit)).append("</td>").append("<td style=\"color:#c42809\">").append(CommonMethods.convertFromScientificNotation(debit)).append("</td>");
                builderTable.append("</tr>");
            }else{
                builderTable.append("<tr align='center' bgcolor=\"#D0C1F5\">").append("<td>").append(i + 1).append("</td>");
                builderTable.append("<td>").append(date).append("</td>").append("<td>").append(name).append("</td>");
                builderTable.append("<td style=\"color: green\">").append(CommonMethods.convertFromScientificNotation(credit)).append("</td>").append("<td style=\"color:#c42809\">").append(CommonMethods.convertFromScientificNotation(debit)).append("</td>");
                builderTable.append("</tr>");
            }


            // The totals row is added after the last data row from inside the loop, so an empty
            // list produces no totals row.
            if(i==pdfDataArrayList.size()-1){
                builderTable.append("<tr align='center' bgcolor=\"#F0F0F0\">");
                builderTable.append("<th>").append("").append("</th>");
                builderTable.append("<th>").append("").append("</th>");
                builderTable.append("<th>").append("Total").append("</th>");
                // Uses the server totals, which can differ from the sum of the printed rows when
                // the server counts rows that were filtered out.
                builderTable.append("<th style=\"color: green\">").append(CommonMethods.convertFromScientificNotation(totalCredit)).append("</th>").append("<th style=\"color:#c42809\">").append(CommonMethods.convertFromScientificNotation(totalDebit)).append("</th>");
                builderTable.append("</tr>");
            }

        }
        builderTable.append("</table></body></html>");

        String footer_html="";
        StringBuilder footer_html_1 = new StringBuilder();
        footer_html_1.append("</div>");
        footer_html_1.append("<div id=\"footer\" style=\"position:absolute:bottom:0px;float:left; padding:0px 0px 0px 0px; background-color:#FFFFFF; margin-left:0%; width:100%; position:relative; right:0; left:0; bottom:0px;\">");
        footer_html_1.append("<div style=\"float:left; width:100%;\">").append(builderTable);
        footer_html_1.append("</div>");
        footer_html_1.append("</div>");
        footer_html_1.append("</body>");
        footer_html_1.append("</html>");
        footer_html = footer_html_1.toString();

        // The three pieces are joined into one string, each with its own html and body tags, and
        // the result is stored in the field that printContent loads.
        html=header_html+top_html+footer_html;
    }

    private String getReportGeneratedTime(){
        String formattedDate="";
        Calendar c = Calendar.getInstance();
        // hh is a 12-hour clock, and "a" adds the AM/PM marker.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        formattedDate = df.format(c.getTime());

        return formattedDate;

    }

    private void radioGroupFunctionality() {

        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_single_day:
                        // Single-day mode hides the end field, resets both labels and clears the
                        // end flag, so the next start pick takes the first branch of the start
                        // picker and fetches at once.
                        tv_enddate.setVisibility(View.GONE);
                        tv_startdate.setVisibility(View.VISIBLE);
                        tv_startdate.setText(getResources().getString(R.string.select_date));
                        tv_enddate.setText(getResources().getString(R.string.select_end_date));
                        end_date_status=0;
                        // Each mode change hides the previous results until a new fetch succeeds.
                        nestedScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.rb_multiple_days:
                        tv_enddate.setVisibility(View.VISIBLE);
                        tv_startdate.setVisibility(View.VISIBLE);
                        // Only the start flag and label are reset here. The end flag and label
                        // keep their earlier values, so the start picker's branch depends on
                        // whether an end date was picked before.
                        start_date_status=0;
                        tv_startdate.setText(getResources().getString(R.string.select_start_date));
                        nestedScrollView.setVisibility(View.GONE);
                        break;

                    case R.id.rb_full_report:
                        tv_startdate.setVisibility(View.GONE);
                        tv_enddate.setVisibility(View.GONE);
                        // Fetches at once with a loader; getReportDataApi clears both dates
                        // because this button is now checked.
                        getReportDataApi(true);
                        // Runs before the asynchronous response arrives, so a successful response
                        // still makes the list visible.
                        nestedScrollView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void selectdate() {
        // Process to get Current Date
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same as the month argument DatePickerDialog expects.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void setCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        todayDateSting = df.format(date);
    }

    private void init() {
        // Must run after onCreateView has set view, because every lookup goes through it.
        nestedScrollView = view.findViewById(R.id.nsv);
        tv_total_credit = view.findViewById(R.id.tv_total_credit);
        tv_total_debit = view.findViewById(R.id.tv_total_debit);
        tv_total_transactions = view.findViewById(R.id.tv_total_transactions);
        rv_allTransactions = view.findViewById(R.id.rv_allTransactions);
        tv_download_pdf = view.findViewById(R.id.tv_download_pdf);
        tv_startdate = view.findViewById(R.id.tv_start_date);
        tv_enddate = view.findViewById(R.id.tv_end_date);
        rb_single_day = view.findViewById(R.id.rb_single_day);
        rb_multiple_day = view.findViewById(R.id.rb_multiple_days);
        rb_full_report = view.findViewById(R.id.rb_full_report);
        rg_main = view.findViewById(R.id.rg_main);
    }

    private void setListenerOnTextviews() {

        tv_startdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens at the date captured by selectdate, not at the last date
                // picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // With no end date picked, the start date is accepted without a
                                // range check. In single-day mode it also becomes the end date and
                                // a fetch starts; in range mode nothing is fetched until the end
                                // date is picked.
                                if (end_date_status == 0) {
                                    // monthOfYear is zero-based, so 1 is added. The label has no
                                    // zero padding and is parsed by formatter.
                                    tv_startdate.setText(dayOfMonth + "-"
                                            + (monthOfYear + 1) + "-" + year);
                                    start_date_status = 1;

                                    try {
                                        date_one = formatter.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                        startDate = formatter1.format(date_one);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (rb_single_day.isChecked()) {
                                        endDate = formatter1.format(date_one);
                                        getReportDataApi(true);
                                    }

                                } else {
                                    // A refused date stays out of the range.
                                    Date accepted = date_one;
                                    String acceptedStart = startDate;
                                    try {
                                        date_one = formatter.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                        startDate = formatter1.format(date_one);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // Checks the new start against the existing end. For example,
                                    // with the end on day 10, picking day 12 is refused and the
                                    // previous start is restored, while picking day 10 passes
                                    // because after() is false for equal dates, and a fetch
                                    // follows.
                                    boolean isAfter = date_one.after(date_two);
                                    if (isAfter == true) {
                                        Toast.makeText(getContext(), getResources().getString(R.string.end_date_cannot_be_before_start_date), Toast.LENGTH_SHORT).show();
                                        date_one = accepted;
                                        startDate = acceptedStart;
                                    } else {

                                        tv_startdate.setText(dayOfMonth + "-"
                                                + (monthOfYear + 1) + "-" + year);
                                        // Recomputed from the date_one already parsed above, then
                                        // sent along with the end date.
                                        startDate = formatter1.format(date_one);
                                        endDate = formatter1.format(date_two);
                                        getReportDataApi(true);
                                        start_date_status = 1;
                                    }
                                }
                            }

                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        tv_enddate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // With a start picked, the end is checked against it. before() is
                                // false for equal dates, so a one-day range is allowed; a valid
                                // end starts a fetch and sets the end flag.
                                if (start_date_status == 1) {
                                    // A refused date stays out of the range.
                                    Date accepted = date_two;
                                    try {
                                        date_two = formatter.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    boolean isbefore = date_two.before(date_one);
                                    if (isbefore == true) {
                                        Toast.makeText(getContext(), getResources().getString(R.string.start_date_cannot_be_after_end_date), Toast.LENGTH_SHORT).show();
                                        date_two = accepted;
                                    } else {
                                        tv_enddate.setText(dayOfMonth + "-"
                                                + (monthOfYear + 1) + "-" + year);
                                        startDate = formatter1.format(date_one);
                                        endDate = formatter1.format(date_two);
                                        getReportDataApi(true);
                                        end_date_status = 1;
                                    }
                                } else {
                                    // With no start picked, the end is stored without a check or a
                                    // fetch. The check happens when the start is picked later, in
                                    // the start picker's second branch.
                                    tv_enddate.setText(dayOfMonth + "-"
                                            + (monthOfYear + 1) + "-" + year);
                                    try {
                                        date_two = formatter.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    end_date_status = 1;
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Keeps the host context for the listeners and callbacks that run after attachment.
        context = ctx;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to analytics each time the fragment resumes; the context is cast
        // to the host Activity.
        firebaseAnalytics.setCurrentScreen(((Activity) context), "Reports Screen", "Reports Screen");
    }

    private void getReportDataApi(final boolean showLoader) {
        // The result is kept in a shared static. When offline, only a toast is shown and no
        // request is made.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
        if (CommonVariables.connected) {
            // Hides the previous results while the request is in progress.
            nestedScrollView.setVisibility(View.GONE);
            String khata_id = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");
            // The full report sends empty dates, regardless of what the pickers last stored.
            if(rb_full_report.isChecked()){
                startDate="";
                endDate="";
            }
            if (showLoader) {
                // A loader appears only for user-triggered fetches; the first fetch after view
                // creation runs silently.
                Loader.show(context);
            }
            // Requests the action name with the trimmed ledger id and dates; the callback runs
            // once the response or an error arrives.
            Call<ReportSectionModel> call = ApiClient.getApi().getReport("all_transactionbydate", khata_id.trim(), startDate.trim(), endDate.trim());
            call.enqueue(new Callback<ReportSectionModel>() {
                @Override
                public void onResponse(Call<ReportSectionModel> call, Response<ReportSectionModel> response) {
                    // Called on every response, even when no loader was shown.
                    Loader.hide();
                    // Cleared before any status check, so a rejected or false-status response
                    // leaves the list empty, and the download button then reports no record. The
                    // totals keep their previous values.
                    pdfDataArrayList.clear();
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            // The body's status is compared as the text "true", ignoring case.
                            if (response.body().getStatus().equalsIgnoreCase("true")) {
                                nestedScrollView.setVisibility(View.VISIBLE);
                                pdfDataArrayList1 = response.body().getRespones();

                                // Skip entries with neither credit nor debit
                                for (int i = 0; i < pdfDataArrayList1.size(); i++) {
                                    // Compares exact strings, so a row with "0" for both amounts
                                    // is dropped, while "0.0" or "0.00" is kept.
                                    if(pdfDataArrayList1.get(i).getDebit().equalsIgnoreCase("0")&&pdfDataArrayList1.get(i).getCredit().equalsIgnoreCase("0")){

                                    }else{
                                        pdfDataArrayList.add(pdfDataArrayList1.get(i));
                                    }
                                }
                                // Stored for the print summary and the totals row; the same body
                                // values are formatted for the screen below.
                                totalCredit = Double.valueOf(response.body().getCredit());
                                totalDebit = Double.valueOf(response.body().getDebit());

                                tv_total_credit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency","") + " "+ CommonMethods.convertFromScientificNotation(Double.parseDouble(response.body().getCredit())));
                                tv_total_debit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency","") + " "+ CommonMethods.convertFromScientificNotation(Double.parseDouble(response.body().getDebit())));
                                // Rebuilds the adapter with the freshly filtered list.
                                setAdapter();
                            } else {
                                // The no-record message appears only for user-triggered fetches,
                                // so the silent first fetch shows nothing when empty.
                                if(showLoader) {
                                    Toast.makeText(context, context.getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReportSectionModel> call, Throwable t) {
                    // The failure toast appears whether or not a loader was shown.
                    Loader.hide();
                    Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAdapter() {
        // A new adapter and layout manager are created on every successful response, and the
        // adapter is given the same list object that getPdfData later sorts.
        allTransactionsInReportAdapter = new AllTransactionsInReportAdapter(context, pdfDataArrayList);
        linearLayoutManager = new LinearLayoutManager(context);
        rv_allTransactions.setLayoutManager(linearLayoutManager);
        rv_allTransactions.setAdapter(allTransactionsInReportAdapter);
    }
}
