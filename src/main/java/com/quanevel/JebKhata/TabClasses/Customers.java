/*
 * Shows the customers of the selected khata book and keeps three lists of them in step. On view
 * creation and on each later resume it fetches the customers from the server. It sorts them by the
 * saved sort type and binds them to a RecyclerView. allChildsList1 holds the full fetched list,
 * commonArrayList holds the result of the active balance tab, and allChildsList is what the
 * adapter shows. The tabs rebuild the displayed list from the full list, the name search filters
 * the full list, and closing the search restores the tab result. Swipe buttons delete, close or
 * edit a customer, and a separate path reads the device's phone contacts into parallel lists and
 * stores them as JSON in preferences.
 */
package com.quanevel.JebKhata.TabClasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quanevel.JebKhata.Activities.AddNewCustomer;
import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Activities.ClosedAccountsActivity;
import com.quanevel.JebKhata.Activities.ContactUsActivity;
import com.quanevel.JebKhata.Activities.MyNotificationsActivity;
import com.quanevel.JebKhata.Activities.PaymentActivity;
import com.quanevel.JebKhata.Activities.Reminders;
import com.quanevel.JebKhata.Activities.SelectKhataBookTypeActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.Adapters.AllChildsInKhataAdapter;
import com.quanevel.JebKhata.Adapters.ContactsAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.LocalStorgae.SaveDataLocal;
import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.Models.ContactList;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.Utils.SwipeHelper;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback for both adapters: row taps and delete requests come from
 * AllChildsInKhataAdapter, and the contact button comes from ContactsAdapter.
 */
public class Customers extends Fragment implements AllChildsInKhataAdapter.CallBack, ContactsAdapter.CallBack {

    /**
     * Request code that onRequestPermissionsResult matches; a caller of requestPermission must
     * pass it for a granted result to load the contacts.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static handle to the attached context, assigned in init so code outside this fragment can
     * reach it.
     */
    public static Context CustomersContext;
    View view;
    Context context;
    /**
     * Scratch values reused by the minus and plus tab handlers while they compare each customer's
     * parsed credit and debit.
     */
    Double credit, debit;
    Switch switch_contacts;
    RecyclerView rv_allChilds;
    LinearLayoutManager linearLayoutManager, linearLayoutManager2;
    AllChildsInKhataAdapter allChildsInKhataAdapter;
    RelativeLayout rl_search;
    EditText et_search;
    ImageView iv_sort;
    ImageView iv_search, iv_reminder_icon, iv_icon_sort, iv_cross_search, iv_menu_icon;
    TextView tv_shop_name, tv_all, tv_plus, tv_minus, tv_zero, addNewCustomer;
    NestedScrollView nestedScrollView;
    Button addCustomer;
    ContactsAdapter contactsAdapter;
    AppCompatActivity appCompatActivity;
    /**
     * Reused reference; GetContactsIntoArrayList points it at a fresh object for each new phone
     * number, so the lists never share one entry between numbers.
     */
    ContactList contactList;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Only inflates the layout; views are looked up in onViewCreated once this root exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.customers, container, false);

        return view;
    }

    String name = "", phone = "", tabcounts = "";
    /**
     * Parses each customer's created value in the most-recent sort; the value must match
     * year-month-day then 24-hour hours, minutes and seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ImageView notificationsBtn;
    /**
     * Displayed list; the adapter is built over this exact object, so in-place clear and add calls
     * show up after a notify.
     */
    ArrayList<AllChildsInKhataModel.Respones> allChildsList = new ArrayList<>();
    /**
     * Full list in load order (after sorting); tabs and search always start from this copy and
     * never change it.
     */
    ArrayList<AllChildsInKhataModel.Respones> allChildsList1 = new ArrayList<>();
    /**
     * Result of the active balance tab; closing the search copies this back so the tab filter
     * survives a search.
     */
    ArrayList<AllChildsInKhataModel.Respones> commonArrayList = new ArrayList<>();

    /**
     * Contacts after search filtering; contactsArrayList1 keeps the full sorted copy used to
     * restore and re-filter.
     */
    ArrayList<ContactList> contactsArrayList = new ArrayList<>();
    ArrayList<ContactList> contactsArrayList1 = new ArrayList<>();
    /**
     * First page of contacts handed to ContactsAdapter.
     */
    ArrayList<ContactList> contactsListPagination = new ArrayList<>();
    ArrayList<String> cList = new ArrayList<>();

    boolean isLoading = false;
    /**
     * True only for the first load started in onViewCreated; onResume sets it false, which also
     * suppresses the loader for later delete and close requests.
     */
    boolean showLoader = false;

    /**
     * Set while the first fetch is in flight so onResume, which runs right after onViewCreated,
     * does not start a second identical request.
     */
    boolean apiCall = false;

    /**
     * Order matters: init must run before onScrolling and onClicks, because both dereference the
     * views init finds. apiCall is set before the request so the following onResume skips its own
     * fetch.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on context already set by onAttach, which runs before the view is created.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        showLoader = true;

        init();

        // With nested scrolling off, the outer NestedScrollView does the scrolling, which is why
        // its listener, not the RecyclerView, drives the add button.
        rv_allChilds.setNestedScrollingEnabled(false);

        // Starts with the All tab highlighted, matching the unfiltered list the first load shows.
        tv_all.setBackgroundResource(R.drawable.shape_textview_all_background_coloured);
        tv_all.setTextColor(getResources().getColor(R.color.colorPrimary));

        onScrolling();

        onClicks();

        // Stored in the shared flag so the delete and close failure handlers can later decide
        // whether to show an error toast.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(context);

        if (CommonVariables.connected) {
            apiCall = true;
            firebaseAnalytics.setCurrentScreen((Activity) context, "Customers Screen", "Customers Screen");
            setShopName();
            allChildsApi(showLoader);
        } else {
            Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares successive scroll offsets of the outer view. For example, moving from 120 to 180
     * hides the button, moving from 180 to 150 shows it, and an unchanged offset also shows it.
     */
    private void onScrolling() {

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // hide the add button while scrolling down
                if (scrollY > oldScrollY) {
                    addCustomer.setVisibility(View.GONE);
                } else {
                    addCustomer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runtime permissions exist only from API 23. Below that no request is sent and
     * onRequestPermissionsResult is not called from here.
     */
    public void requestPermission(String strPermission, int perCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{strPermission}, perCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // Only PERMISSION_REQUEST_CODE is handled; results for any other code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading the first result. Denial unchecks the contacts switch
                // instead of loading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetContactsIntoArrayList();
                } else {
                    switch_contacts.setChecked(false);
                    Toast.makeText(context, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Reads every phone-number row from the contacts provider and keeps one entry per distinct
     * number string. It sorts the result by display name, fills the first page, and saves the full
     * list as JSON under the "contacts" preference key.
     */
    public void GetContactsIntoArrayList() {

        // Clearing all three lists first lets this run again after a later permission grant
        // without duplicating entries.
        contactsArrayList.clear();
        contactsArrayList1.clear();
        contactsListPagination.clear();

        // Keyed by the raw number string, so the map acts as a seen-set. The stored list keeps the
        // first display name met for that number.
        Map<String, List<String>> contactMap = new HashMap<String, List<String>>();

        // Columns are later read by index 0 to 5, so this order must match those reads.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL};

        // Restricts the Data table to phone rows; other data kinds of a contact, such as emails,
        // are excluded by the provider query itself.
        String selection = ContactsContract.Data.MIMETYPE +
                " IN ('" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')";

        Cursor people = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, projection, selection, null, null);

        // A null cursor leaves the lists empty; the sort still runs and an empty JSON array is
        // saved.
        if (people != null) {
            while (people.moveToNext()) {
                long id = people.getLong(0);

                String name = people.getString(1);
                String mimetype = people.getString(2);
                String number = people.getString(3);
                int type = people.getInt(4);
                String label = people.getString(5);

                // one entry per phone number
                if (!contactMap.containsKey(number)) {

                    List<String> list = new ArrayList<>();

                    contactList = new ContactList();
                    contactList.setName(name);
                    contactList.setPhone(number);

                    // The same object goes into both lists so filtering contactsArrayList never
                    // loses entries that the full copy still holds.
                    contactsArrayList.add(contactList);
                    contactsArrayList1.add(contactList);

                    list.add(name);
                    contactMap.put(number, list);
                }

            }
            people.close();
        }

        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones; for
        // example, "Zed" comes before "adam".
        Collections.sort(contactsArrayList, new Comparator<ContactList>() {
            @Override
            public int compare(ContactList lhs, ContactList rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        Collections.sort(contactsArrayList1, new Comparator<ContactList>() {
            @Override
            public int compare(ContactList lhs, ContactList rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // The condition i <= 100 takes indices 0 to 100, so the first page holds at most 101
        // contacts. For example, 250 contacts give 101 entries and 40 contacts give all 40.
        int i = 0;

        for (; i <= 100 && i < contactsArrayList.size(); i++) {
            contactsListPagination.add(contactsArrayList.get(i));
        }

        // The full sorted list is saved, not just the first page.
        Gson gson = new Gson();
        String contactsList = gson.toJson(contactsArrayList);
        PreferenceConnector.getInstance(context).savePreferences("contacts", contactsList);
    }

    /**
     * Builds a new adapter over the first page with this fragment as its callback each time it is
     * called; a layout manager is created alongside it.
     */
    private void setContactsAdapter() {
        contactsAdapter = new ContactsAdapter(contactsListPagination, context, this);
        linearLayoutManager = new LinearLayoutManager(context);
    }

    /**
     * Binds a new adapter to whatever object allChildsList currently is. It must be called again
     * after allChildsList is reassigned, as the server response does, or the old adapter keeps
     * showing the old list.
     */
    private void setAdapter() {

        allChildsInKhataAdapter = new AllChildsInKhataAdapter(allChildsList, context, this);
        linearLayoutManager2 = new LinearLayoutManager(context);
        rv_allChilds.setLayoutManager(linearLayoutManager2);
        ((SimpleItemAnimator) rv_allChilds.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_allChilds.setAdapter(allChildsInKhataAdapter);
    }

    /**
     * Shows the saved khata name with its first letter upper-cased, for example "corner shop"
     * becomes "Corner shop". When no name is saved it shows the prompt to create a khata book
     * instead.
     */
    private void setShopName() {

        String khata_name = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_name", "");

        // The empty check must come first, because substring(0, 1) on an empty string would throw.
        if (khata_name != null && !khata_name.equalsIgnoreCase("")) {

            khata_name = khata_name.substring(0, 1).toUpperCase() + khata_name.substring(1);

            tv_shop_name.setText(khata_name);
            addNewCustomer.setVisibility(View.GONE);
            tv_shop_name.setVisibility(View.VISIBLE);
        } else {
            addNewCustomer.setVisibility(View.VISIBLE);
            tv_shop_name.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every click and text listener once per view creation; each handler reads the shared
     * lists at the time it fires.
     */
    private void onClicks() {

        notificationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MyNotificationsActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // Each option re-sorts only the displayed list in place and rebuilds its adapter. The
        // chosen key is saved for allChildsApi to apply on the next load, and the full list keeps
        // its load order, so a later tab switch shows that order.
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v, Gravity.RIGHT);
                popupMenu.inflate(R.menu.menu_sorting_types);
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        String sortingIds = "";

                        switch (item.getItemId()) {
                            case R.id.id_by_name:

                                sortByName();
                                sortingIds = "name";

                                break;

                            case R.id.id_least_amount:

                                sortByLeastAmount();
                                sortingIds = "least_amount";

                                break;

                            case R.id.id_most_amount:

                                sortByMostAmount();
                                sortingIds = "most_amount";

                                break;

                            case R.id.id_most_recent:

                                sortByMostRecent();
                                sortingIds = "most_recent";

                                break;

                            default:

                                break;
                        }

                        // Saved even for an unmatched item, where the empty key makes the next
                        // load fall through to setAdapter with the server's order.
                        PreferenceConnector.getInstance(context).savePreferences("sort_type", sortingIds);

                        return true;
                    }
                });
            }
        });

        // Hides the four tabs and the search icon while the search box is open, so only search
        // filtering applies.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rl_search.setVisibility(View.VISIBLE);
                tv_zero.setVisibility(View.GONE);
                tv_plus.setVisibility(View.GONE);
                tv_minus.setVisibility(View.GONE);
                tv_all.setVisibility(View.GONE);
                iv_search.setVisibility(View.GONE);

                // The box needs focus before the keyboard is asked to show, or the keyboard has no
                // field to type into.
                et_search.requestFocus();

                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);

            }
        });

        // Undoes the search: the tabs come back, the text is cleared, and the displayed list
        // returns to the active tab's result in commonArrayList rather than to the full list.
        iv_cross_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rl_search.setVisibility(View.GONE);
                tv_zero.setVisibility(View.VISIBLE);
                tv_plus.setVisibility(View.VISIBLE);
                tv_minus.setVisibility(View.VISIBLE);
                tv_all.setVisibility(View.VISIBLE);
                iv_search.setVisibility(View.VISIBLE);
                // Clearing the text fires onTextChanged with an empty string, which the length
                // check there ignores, so it does not refilter.
                et_search.setText("");

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the fragment's root view for the window token, which is valid whichever
                // view holds focus.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                allChildsList.clear();
                allChildsList.addAll(commonArrayList);

                // With no rows the notify is skipped, so an empty tab result leaves the adapter's
                // last state on screen.
                if (allChildsList.size() != 0) {
                    allChildsInKhataAdapter.notifyDataSetChanged();
                }

                // Contacts go back to the full sorted copy, and a new contacts adapter is built
                // over the first page.
                contactsArrayList.clear();
                contactsArrayList.addAll(contactsArrayList1);
                setContactsAdapter();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text is ignored, so deleting the last character leaves the previous
                // matches showing until the close button restores the lists.
                if (s.toString().length() > 0) {

                    allChildsList.clear();
                    contactsArrayList.clear();

                    // Filters the full customer list, not the active tab, with a case-insensitive
                    // substring match. For example, "ar" matches both "Farm Supplies" and "Arcade
                    // Shop".
                    for (AllChildsInKhataModel.Respones obj : allChildsList1) {

                        if (obj.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            allChildsList.add(obj);
                        }
                    }

                    for (ContactList obj : contactsArrayList1) {
                        if (obj.getName().toLowerCase().contains(s.toString().toLowerCase())) {

                            contactsArrayList.add(obj);
                        }
                    }

                    // With no matches the adapter is rebuilt over the now-empty list; otherwise a
                    // full refresh redraws the filtered rows.
                    if (allChildsList.size() == 0) {
                        setAdapter();
                    } else {
                        allChildsInKhataAdapter.notifyDataSetChanged();
                    }

                    setContactsAdapter();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each tab handler highlights its own label, resets the other three, and rebuilds both
        // allChildsList and commonArrayList from the full list. This one copies everything.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_all.setBackgroundResource(R.drawable.shape_textview_all_background_coloured);
                tv_all.setTextColor(getResources().getColor(R.color.colorPrimary));

                tv_minus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_minus.setTextColor(getResources().getColor(R.color.white));

                tv_plus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_plus.setTextColor(getResources().getColor(R.color.white));

                tv_zero.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_zero.setTextColor(getResources().getColor(R.color.white));

                allChildsList.clear();
                allChildsList.addAll(allChildsList1);
                commonArrayList.clear();
                // commonArrayList is updated too, so closing a later search comes back to this
                // tab's list.
                commonArrayList.addAll(allChildsList1);

                if (allChildsList.size() == 0) {
                    setAdapter();
                } else {
                    allChildsInKhataAdapter.notifyDataSetChanged();
                }

            }
        });

        // Keeps customers whose parsed credit is below their debit; for example, credit "200" with
        // debit "350" is kept.
        tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_minus.setBackgroundResource(R.drawable.shape_textview_all_background_coloured);
                tv_minus.setTextColor(getResources().getColor(R.color.colorPrimary));

                tv_all.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_all.setTextColor(getResources().getColor(R.color.white));

                tv_plus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_plus.setTextColor(getResources().getColor(R.color.white));

                tv_zero.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_zero.setTextColor(getResources().getColor(R.color.white));

                allChildsList.clear();
                commonArrayList.clear();

                for (int i = 0; i < allChildsList1.size(); i++) {

                    credit = Double.parseDouble(allChildsList1.get(i).getCredit());
                    debit = Double.parseDouble(allChildsList1.get(i).getDebit());

                    if (credit < debit) {
                        allChildsList.add(allChildsList1.get(i));
                        commonArrayList.add(allChildsList1.get(i));
                    }
                }

                if (allChildsList.size() == 0) {
                    setAdapter();
                } else {
                    allChildsInKhataAdapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps customers whose parsed credit exceeds their debit; for example, credit "500" with
        // debit "120" is kept.
        tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_plus.setBackgroundResource(R.drawable.shape_textview_all_background_coloured);
                tv_plus.setTextColor(getResources().getColor(R.color.colorPrimary));

                tv_minus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_minus.setTextColor(getResources().getColor(R.color.white));

                tv_all.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_all.setTextColor(getResources().getColor(R.color.white));

                tv_zero.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_zero.setTextColor(getResources().getColor(R.color.white));

                allChildsList.clear();
                commonArrayList.clear();

                for (int i = 0; i < allChildsList1.size(); i++) {

                    credit = Double.parseDouble(allChildsList1.get(i).getCredit());
                    debit = Double.parseDouble(allChildsList1.get(i).getDebit());

                    if (credit > debit) {
                        allChildsList.add(allChildsList1.get(i));
                        commonArrayList.add(allChildsList1.get(i));
                    }
                }

                if (allChildsList.size() == 0) {
                    setAdapter();
                } else {
                    allChildsInKhataAdapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps customers whose credit and debit strings are equal, ignoring case.
        tv_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_zero.setBackgroundResource(R.drawable.shape_textview_all_background_coloured);
                tv_zero.setTextColor(getResources().getColor(R.color.colorPrimary));

                tv_plus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_plus.setTextColor(getResources().getColor(R.color.white));

                tv_minus.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_minus.setTextColor(getResources().getColor(R.color.white));

                tv_all.setBackgroundResource(R.drawable.shape_textview_all_background);
                tv_all.setTextColor(getResources().getColor(R.color.white));

                allChildsList.clear();
                commonArrayList.clear();

                for (int i = 0; i < allChildsList1.size(); i++) {

                    // Compares text, not parsed numbers, so "100" and "100.00" count as different
                    // here while the minus and plus tabs would treat them as equal.
                    if (allChildsList1.get(i).getCredit().equalsIgnoreCase(allChildsList1.get(i).getDebit())) {
                        allChildsList.add(allChildsList1.get(i));
                        commonArrayList.add(allChildsList1.get(i));
                    }
                }

                if (allChildsList.size() == 0) {
                    setAdapter();
                } else {
                    allChildsInKhataAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping the shown khata name opens the list of khata books.
        tv_shop_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AllKhataBooksActivity.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        iv_menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v, Gravity.RIGHT);

                popup.inflate(R.menu.menu_toolbar);
                popup.show();

                if (!SplashScreenActivity.isPaid) {
                    popup.getMenu().getItem(1).setVisible(true);
                } else {
                    popup.getMenu().getItem(1).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            // Passes the currently saved khata id so the closed-accounts screen
                            // shows accounts of the same book.
                            case R.id.idClosedAccounts:

                                Intent intent1 = new Intent(context, ClosedAccountsActivity.class);
                                intent1.putExtra("khata_id", PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", ""));
                                startActivity(intent1);
                                ((Activity) context).overridePendingTransition(0, 0);

                                break;

                            // Shares a plain-text invitation whose store link is built from this
                            // app's own package name, letting the user pick the target app.
                            case R.id.idShare:

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "Now you can maintain your udhaar khata and day to day credit/debit transactions digitally. Download Jeb Khata for free from this link: GO DIGITAL https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                shareIntent.setType("text/plain");
                                startActivity(shareIntent);

                                break;

                            case R.id.id_contactUs:

                                Intent intent = new Intent(context, ContactUsActivity.class);
                                startActivity(intent);
                                ((Activity) context).overridePendingTransition(0, 0);

                                break;

                            // Tries the store app's URI scheme first and falls back to the web
                            // page when no installed app can handle it.
                            case R.id.manageYourExpenses:

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quanevel.expensemanager")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quanevel.expensemanager")));
                                }
                                break;

                            default:

                                break;
                        }
                        return true;
                    }
                });
            }
        });

        iv_reminder_icon.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Reminders.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // Opens AddNewCustomer with no extras, so that screen starts empty.
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddNewCustomer.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // Visible only when no khata name is saved (see setShopName); it starts choosing a khata
        // book type.
        addNewCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SelectKhataBookTypeActivity.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * Each sort method first stores credit minus debit as a string net balance on every displayed
     * item, so every item carries one whatever order is chosen. For example, credit 500 and debit
     * 200 store "300.0", since concatenating a double always prints a decimal part.
     */
    private void sortByMostRecent() {

        for (int i = 0; i < allChildsList.size(); i++) {
            double credit = Double.parseDouble(allChildsList.get(i).getCredit());
            double debit = Double.parseDouble(allChildsList.get(i).getDebit());
            double netBalance = (credit - debit);
            allChildsList.get(i).setNetBalance("" + netBalance);
        }

        Collections.sort(allChildsList, new Comparator<AllChildsInKhataModel.Respones>() {
            @Override
            public int compare(AllChildsInKhataModel.Respones obj1, AllChildsInKhataModel.Respones obj2) {

                Date date1 = null, date2 = null;
                try {
                    // Both created values are parsed with the shared format on every comparison,
                    // so each comparison reparses them.
                    date1 = sdf.parse(obj1.getCreated());
                    date2 = sdf.parse(obj2.getCreated());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // newest first
                return date2.compareTo(date1);
            }
        });

        // Rebuilding the adapter attaches it to the current allChildsList object, which matters
        // after the server response has replaced that object.
        allChildsInKhataAdapter = null;
        setAdapter();
    }

    /**
     * Orders by String.compareTo on names, which is case-sensitive; for example, "Zed" sorts
     * before "adam".
     */
    private void sortByName() {

        for (int i = 0; i < allChildsList.size(); i++) {
            double credit = Double.parseDouble(allChildsList.get(i).getCredit());
            double debit = Double.parseDouble(allChildsList.get(i).getDebit());
            double netBalance = (credit - debit);
            allChildsList.get(i).setNetBalance("" + netBalance);
        }

        Collections.sort(allChildsList, new Comparator<AllChildsInKhataModel.Respones>() {
            @Override
            public int compare(AllChildsInKhataModel.Respones obj1, AllChildsInKhataModel.Respones obj2) {
                return obj1.getName().compareTo(obj2.getName());
            }
        });

        allChildsInKhataAdapter = null;
        setAdapter();
    }

    /**
     * Orders by net balance ascending, so customers owing the most come first; for example, -150,
     * 0, 300.
     */
    private void sortByLeastAmount() {

        for (int i = 0; i < allChildsList.size(); i++) {
            double credit = Double.parseDouble(allChildsList.get(i).getCredit());
            double debit = Double.parseDouble(allChildsList.get(i).getDebit());
            double netBalance = (credit - debit);
            allChildsList.get(i).setNetBalance("" + netBalance);
        }

        Collections.sort(allChildsList, new Comparator<AllChildsInKhataModel.Respones>() {
            @Override
            public int compare(AllChildsInKhataModel.Respones obj1, AllChildsInKhataModel.Respones obj2) {

                // The amount comparators parse the string the loop above just stored, so that loop
                // must run before sorting.
                Double customer1 = Double.valueOf(obj1.getNetBalance());
                Double customer2 = Double.valueOf(obj2.getNetBalance());

                return customer1.compareTo(customer2);
            }
        });

        allChildsInKhataAdapter = null;
        setAdapter();
    }

    /**
     * The same net balance order reversed, with the largest positive balance first; for example,
     * 300, 0, -150.
     */
    private void sortByMostAmount() {

        for (int i = 0; i < allChildsList.size(); i++) {
            double credit = Double.parseDouble(allChildsList.get(i).getCredit());
            double debit = Double.parseDouble(allChildsList.get(i).getDebit());
            double netBalance = (credit - debit);
            allChildsList.get(i).setNetBalance("" + netBalance);
        }

        Collections.sort(allChildsList, new Comparator<AllChildsInKhataModel.Respones>() {
            @Override
            public int compare(AllChildsInKhataModel.Respones obj1, AllChildsInKhataModel.Respones obj2) {

                Double customer1 = Double.valueOf(obj1.getNetBalance());
                Double customer2 = Double.valueOf(obj2.getNetBalance());

                return customer2.compareTo(customer1);
            }
        });
        allChildsInKhataAdapter = null;
        setAdapter();
    }

    /**
     * Must run after onCreateView has set view, because every lookup goes through it.
     */
    void init() {

        addNewCustomer = view.findViewById(R.id.addNewCustomer);
        notificationsBtn = view.findViewById(R.id.notificationsBtn);
        iv_sort = view.findViewById(R.id.iv_sort);
        rl_search = view.findViewById(R.id.rl_search);
        iv_cross_search = view.findViewById(R.id.iv_cross_search);
        et_search = view.findViewById(R.id.et_search);
        iv_search = view.findViewById(R.id.iv_search);
        tv_all = view.findViewById(R.id.tv_all);
        tv_minus = view.findViewById(R.id.tv_minus);
        tv_plus = view.findViewById(R.id.tv_plus);
        tv_zero = view.findViewById(R.id.tv_zero);
        nestedScrollView = view.findViewById(R.id.nsv);
        rv_allChilds = view.findViewById(R.id.rv_allChilds);
        CustomersContext = context;
        tv_shop_name = view.findViewById(R.id.tv_shop_name);
        addCustomer = view.findViewById(R.id.add_customer_btn);
        iv_reminder_icon = view.findViewById(R.id.iv_reminders_icon);
        iv_menu_icon = view.findViewById(R.id.iv_menu_icon);

        // Swipe buttons are set up here so they exist before the first list is bound.
        swipeToDeleteOrCloseAccount(rv_allChilds);
    }

    /**
     * Fetches the customers of the saved khata id; showLoader1 decides only whether the blocking
     * loader appears. Retrofit delivers both callbacks on the main thread, so the handlers touch
     * views and lists directly.
     */
    private void allChildsApi(boolean showLoader1) {

        String khata_id = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");

        if (showLoader1) {
            Loader.show(context);
        }

        ApiClient.getApi().allChildsList("all_child_khata", khata_id.trim()).enqueue(new Callback<AllChildsInKhataModel>() {
            @Override
            public void onResponse(Call<AllChildsInKhataModel> call, Response<AllChildsInKhataModel> response) {

                Loader.hide();
                // Cleared on every outcome so the next onResume is free to fetch again.
                apiCall = false;

                if (response.isSuccessful() && response.code() == 200) {

                    // The server reports success as the string "true" in the body's status field,
                    // separate from the HTTP code.
                    if (response.body().getStatus().equalsIgnoreCase("true")) {

                        // clear() empties the old list object the current adapter still holds; the
                        // next line then replaces the reference, so one of the branches below must
                        // rebuild the adapter.
                        allChildsList.clear();
                        allChildsList1.clear();
                        allChildsList = response.body().getRespones();

                        // Defaults to "name" when no sort type was ever saved; an empty or unknown
                        // key takes the final branch and keeps the server's order.
                        String sortType = PreferenceConnector.getInstance(context).loadSavedPreferences("sort_type", "name");

                        if (sortType != null && sortType.equalsIgnoreCase("name")) {
                            sortByName();
                        } else if (sortType != null && sortType.equalsIgnoreCase("most_amount")) {
                            sortByMostAmount();
                        } else if (sortType != null && sortType.equalsIgnoreCase("least_amount")) {
                            sortByLeastAmount();
                        } else if (sortType != null && sortType.equalsIgnoreCase("most_recent")) {
                            sortByMostRecent();
                        } else {
                            setAdapter();
                        }
                        // Copied after the sort, so the tabs and the search keep the chosen order.
                        allChildsList1.addAll(allChildsList);
                        // The active tab is reset to the full list, while the tab highlight itself
                        // is left as it was.
                        commonArrayList.clear();
                        commonArrayList.addAll(allChildsList);

                    } else {
                        // A false status leaves the lists as they were and only blanks the cached
                        // customer-list preference.
                        PreferenceConnector.getInstance(context).savePreferences("all_child_list", "");
                    }

                } else {
                    // Retrofit returns a null body for non-2xx responses, so this read throws
                    // there and the catch shows the generic message instead.
                    try {

                        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Reached for network errors or an unreadable response body; the loader is hidden and
            // apiCall cleared just as on success.
            @Override
            public void onFailure(Call<AllChildsInKhataModel> call, Throwable t) {

                Loader.hide();
                apiCall = false;

                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands the displayed customers to SaveDataLocal as an object array under the
     * "all_childs_in_khata" key.
     */
    private void saveDataLocal() {

        Object[] obj = allChildsList.toArray();

        SaveDataLocal saveDataLocal = new SaveDataLocal();
        saveDataLocal.saveData(context, obj, "all_childs_in_khata");
    }

    /**
     * Runs before onCreateView and onViewCreated, so every later use of context finds it set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Row tap from the adapter. The child id, name and phone are saved to preferences, while the
     * amount, status and phone go as extras with "from" set to "customers".
     */
    @Override
    public void onClick(String child_id, String name, String amount, String status, String phone) {

        PreferenceConnector.getInstance(context).savePreferences("child_id", child_id);

        Intent intent = new Intent(context, AllTransactionsDetailActivity.class);

        PreferenceConnector.getInstance(context).savePreferences("customer_name", name);

        intent.putExtra("from", "customers");
        intent.putExtra("amount", amount);
        intent.putExtra("status", status);
        intent.putExtra("phone", phone);

        PreferenceConnector.getInstance(context).savePreferences("customer_phone", phone);

        startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Adapter delete request; the position is passed on unchanged so the same row is removed once
     * the server agrees.
     */
    @Override
    public void deleteUser(String childID, int mPosition) {
        deleteKhataUser(childID, mPosition);
    }


    /**
     * Contact row button; opens AddNewCustomer prefilled with that contact's name and phone.
     */
    @Override
    public void onButtonClick(String name, String phone) {

        Intent intent = new Intent(context, AddNewCustomer.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * After the first load finishes, each resume refreshes the list without the loader, for
     * example after returning from adding or editing a customer.
     */
    @Override
    public void onResume() {
        super.onResume();

        CommonVariables.connected = CommonMethods.isNetworkAvailable(context);

        if (!apiCall) {

            // Setting this false also means later delete and close requests run without the
            // blocking loader.
            showLoader = false;

            if (CommonVariables.connected) {
                firebaseAnalytics.setCurrentScreen((Activity) context, "Customers Screen", "Customers Screen");
                setShopName();
                allChildsApi(showLoader);
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to delete the customer. Only on a "true" status does it remove the row
     * locally, so the screen stays as it was on any failure.
     */
    private void deleteKhataUser(String childID, int mPosition) {

        String khata_id = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");

        if (showLoader) {
            Loader.show(context);
        }

        ApiClient.getApi().deleteKhataUser("delete_khata_user", childID, khata_id.trim()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Loader.hide();

                if (response.isSuccessful() && response.code() == 200) {

                    if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {

                        // The entry is taken from the displayed list by position, and the same
                        // object is then removed from the full list and the tab list, so tabs and
                        // search no longer bring it back.
                        AllChildsInKhataModel.Respones removed = allChildsList.remove(mPosition);
                        allChildsList1.remove(removed);
                        commonArrayList.remove(removed);
                        allChildsInKhataAdapter.notifyItemRemoved(mPosition);
                        // Refreshing the rows after the removed one updates their positions, which
                        // later swipe clicks use to index allChildsList.
                        allChildsInKhataAdapter.notifyItemRangeChanged(mPosition, allChildsList.size());

                    } else {

                        try {
                            // Error text is read from a "Message" key; a missing key makes get()
                            // return null, and the catch shows the generic message.
                            Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Loader.hide();

                // The error toast appears only when the last connectivity check said the device
                // was online.
                if (CommonVariables.connected) {
                    Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creating the SwipeHelper with the RecyclerView is the only step here. For each swiped row it
     * adds three buttons in order: delete, close account and edit. Each click gets the row
     * position and indexes allChildsList with it, so positions must match the displayed list.
     */
    private void swipeToDeleteOrCloseAccount(RecyclerView recyclerView) {
        new SwipeHelper(context, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
                                                  List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new SwipeHelper.UnderlayButton(

                        getResources().getString(R.string.delete),
                        0,
                        Color.parseColor("#ff0000"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                deleteKhataUser(allChildsList.get(pos).getId(), pos);
                            }
                        }));

                underlayButtons.add(new SwipeHelper.UnderlayButton(

                        getResources().getString(R.string.close_account),
                        0,
                        Color.parseColor("#FF7F50"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                disableKhataUser(pos);
                            }
                        }));

                underlayButtons.add(new SwipeHelper.UnderlayButton(

                        getResources().getString(R.string.edit),
                        0,
                        Color.parseColor("#926AFF"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                // Edit opens AddNewCustomer with the customer's current name,
                                // phone, address and id plus the saved khata id. The keys differ
                                // from those of the add-from-contact path, letting that screen
                                // tell editing apart.
                                Intent intent = new Intent(getActivity(), AddNewCustomer.class);
                                intent.putExtra("KhataUserName", allChildsList.get(pos).getName());
                                intent.putExtra("phone", allChildsList.get(pos).getPhone());
                                intent.putExtra("address", allChildsList.get(pos).getAddress());
                                intent.putExtra("user_id", allChildsList.get(pos).getId());
                                intent.putExtra("khata_id", PreferenceConnector.getInstance(SwipeHelper.context).loadSavedPreferences("khata_id", ""));
                                startActivity(intent);
                                ((Activity) SwipeHelper.context).overridePendingTransition(0, 0);
                            }
                        }));
            }
        };
    }

    /**
     * Asks the server to close the account of the customer at this position, sending the khata id,
     * the customer id and the flag "1". On a "true" status it drops that customer from all three
     * lists, as deleteKhataUser does.
     */
    private void disableKhataUser(int pos) {

        String khata_id = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");

        if (showLoader) {
            Loader.show(context);
        }

        // The customer id is read from the displayed list when the request is built, not when the
        // response arrives.
        ApiClient.getApi().disableKhataUser("disable_khata_user", khata_id.trim(), allChildsList.get(pos).getId(), "1").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Loader.hide();

                if (response.isSuccessful() && response.code() == 200) {

                    if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {

                        AllChildsInKhataModel.Respones removed = allChildsList.remove(pos);
                        allChildsList1.remove(removed);
                        commonArrayList.remove(removed);
                        allChildsInKhataAdapter.notifyItemRemoved(pos);
                        allChildsInKhataAdapter.notifyItemRangeChanged(pos, allChildsList.size());

                    } else {

                        try {
                            Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    try {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Loader.hide();

                if (CommonVariables.connected) {
                    Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Shows an untitled dialog that the user can dismiss by tapping outside or pressing back. Its
     * button opens PaymentActivity with the entered referral code.
     */
    public void showReferAndEarnDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_refer_and_earn_popup);

        Button btn_pay = (Button) dialog.findViewById(R.id.btn_pay);
        EditText et_referral_code = dialog.findViewById(R.id.et_referral_code);

        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The check uses the untrimmed text while the extra is trimmed, so a code of only
                // spaces passes the check and sends an empty string. Empty input leaves the dialog
                // open and does nothing.
                if (!et_referral_code.getText().toString().isEmpty()) {

                    dialog.dismiss();

                    Intent i = new Intent(getActivity(), PaymentActivity.class);
                    i.putExtra("refrelCode", et_referral_code.getText().toString().trim());
                    startActivity(i);
                }


            }
        });

        dialog.show();
    }


    private void shareOnWhatsapp() {
    }

}
