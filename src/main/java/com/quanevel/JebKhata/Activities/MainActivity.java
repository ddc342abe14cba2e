/*
 * Runs the main tabbed screen of the chosen khata. onCreate reads the saved khata name, and when
 * it is blank it opens AllKhataBooksActivity instead. Otherwise it builds five tabs, or six when
 * the saved "type" is not "0", links them to a ViewPager backed by Pager, and jumps to a tab asked
 * for by an intent flag. Each flag's tab index is one higher in the six-tab layout because Reports
 * takes index 1. It also starts AlarmService, may ask for a user name and send it to the server,
 * and after a notification launch offers Complete or Edit for the matching saved alarm.
 */
package com.quanevel.JebKhata.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AlarmModel;
import com.quanevel.JebKhata.Models.UpdateKhataNameModel;
import com.quanevel.JebKhata.Pager.Pager;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Service.AlarmService;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnTabSelectedListener so that tapping a tab pages the ViewPager and swaps the icon
 * between its tinted and plain drawables.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewpager;
    /**
     * getIntentValues fills khataName and type from the intent, but addTabs then overwrites type
     * with the saved "type" preference, so every later check of type sees the saved value.
     */
    String khataName = "", type = "", tabs = "";
    int tabIconColor;
    String status = "0";
    /**
     * Filled only by the Firebase success callback in updateFirebaseToken.
     */
    String mToken;


    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Hold the date and time fields of the saved alarm that getSavedArrayListData is comparing at
     * that moment.
     */
    int year1,month1,day1,hour1,minute1;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The offline toast is only a notice, and setup carries on either way.
        if (!CommonMethods.isNetworkAvailable(this))
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

            // Must run before anything touches tabLayout or viewpager, including the tag built at
            // the end of onCreate, which runs on both branches.
            init();


        String khata_name = PreferenceConnector.getInstance(this).loadSavedPreferences("khata_name", "");
        if (khata_name != null && !khata_name.equalsIgnoreCase("")) {

            String userName = PreferenceConnector.getInstance(this).loadSavedPreferences("username", "");
            // A stored user name that is blank or the literal text "NULL" counts as unset and
            // brings up the name dialog, which cannot be cancelled.
            if (userName.trim().equalsIgnoreCase("NULL") || userName.trim().equalsIgnoreCase("")) {
                showNameSetDialog();
            }

            // Has to be set before addTabs, which tints the first tab's icon with this colour.
            tabIconColor = ContextCompat.getColor(this, R.color.colorPrimary);

            // Order matters: addTabs sets type and adds the tabs, tablisteners reads type for the
            // offscreen limit, and createPagerAdapter passes getTabCount, so it only sees the tabs
            // if it runs after addTabs.
            getIntentValues();
            addTabs();
            tablisteners();
            createPagerAdapter();


            // Example: with from_adjust_money set to "true" and type "0", index 1 (Adjust Money in
            // the five-tab list) is selected; with six tabs Adjust Money sits at index 2. If
            // several of these flags are true, the last block checked sets the page.
            if (getIntent().getStringExtra("from_adjust_money") != null && getIntent().getStringExtra("from_adjust_money").equalsIgnoreCase("true")) {
                if (type.equalsIgnoreCase("0"))
                    viewpager.setCurrentItem(1);
                else
                    viewpager.setCurrentItem(2);
            }

            // Index 3 or 4 is the To-do tab in the five-tab and six-tab layouts.
            if (getIntent().getStringExtra("fromtodo") != null && getIntent().getStringExtra("fromtodo").equalsIgnoreCase("true")) {
                if (type.equalsIgnoreCase("0"))
                    viewpager.setCurrentItem(3);
                else
                    viewpager.setCurrentItem(4);
            }

            // Index 2 or 3 is the Splitter tab in the five-tab and six-tab layouts.
            if (getIntent().getStringExtra("fromMainActivity") != null && getIntent().getStringExtra("fromMainActivity").equalsIgnoreCase("true")) {
                if (type.equalsIgnoreCase("0"))
                    viewpager.setCurrentItem(2);
                else
                    viewpager.setCurrentItem(3);
            }

            // Checks the saved tasks once a minute and sets the alarm of a due one.
            startService(new Intent(this, AlarmService.class));
            // Opened from a task alarm's notification (through the splash): offer that task's
            // Complete/Edit dialog.
            if ("true".equalsIgnoreCase(getIntent().getStringExtra("fromNotification")))
                getSavedArrayListData(getIntent().getIntExtra("year", 0), getIntent().getIntExtra("month", 0),
                        getIntent().getIntExtra("day", 0), getIntent().getIntExtra("hour", 0), getIntent().getIntExtra("minute", 0));

        } else {
            // No khata is chosen, so the book list opens and this activity finishes; Back then
            // does not return to an empty screen.
            Intent intent = new Intent(this, AllKhataBooksActivity.class);
            startActivity(intent);
            finish();
        }

        // Builds a tag of the form android:switcher:<pager view id>:<current position>.
        String tag = "android:switcher:" + R.id.pager + ":" + viewpager.getCurrentItem();
        getSupportFragmentManager().findFragmentByTag(tag);

    }

    private void getSavedArrayListData(int year, int month, int day, int hour, int minute) {
        Gson gson = new Gson();
        String json1 = PreferenceConnector.getInstance(getApplicationContext()).loadSavedPreferences("alarm_data", "");


        // An empty string means no alarms were ever saved, so nothing is parsed and no dialog
        // appears.
        if (!(json1.isEmpty())) {
            Type type1 = new TypeToken<ArrayList<AlarmModel>>() {
            }.getType();
            ArrayList<AlarmModel> lst = gson.fromJson(json1, type1);

            for (int i = 0; i <lst.size(); i++) {
                 year1 = lst.get(i).getYear();
                 month1= lst.get(i).getMonth();
                 day1 = lst.get(i).getDay();
                 hour1 = lst.get(i).getHour();
                 minute1= lst.get(i).getMinute();
                if ((year1==year) && (month1==month) && (day1==day) && (hour1==hour) && (minute1==minute)){
                    // The loop index is copied into an effectively final local so the dialog
                    // listeners can use it after the loop has moved on.
                    int finalI = i;
                    new AlertDialog.Builder(MainActivity.this).setMessage("What you want to do with this task?").setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing by index shifts every later entry down by one, so the list
                            // sent in the broadcast no longer lines up with earlier indexes.
                            lst.remove(finalI);
                            Gson gson = new Gson();
                            String json = gson.toJson(lst);

                            Intent intent = new Intent("data");
                            intent.putExtra("delete_item", "yes");
                            // The list travels inside the broadcast intent, so a receiver gets the
                            // shortened list without reading preferences again.
                            intent.putExtra("list",lst);

                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);


                        }
                    }).setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MainActivity.this,ToDoScreenActivity.class)
                                    .putExtra("name",lst.get(finalI).getTask_name())
                                    .putExtra("year",lst.get(finalI).getYear())
                                    .putExtra("month",lst.get(finalI).getMonth())
                                    .putExtra("day",lst.get(finalI).getDay())
                                    .putExtra("hour",lst.get(finalI).getHour())
                                    .putExtra("minute",lst.get(finalI).getMinute())
                                    .putExtra("description",lst.get(finalI).getDescription())
                                    .putExtra("pos",finalI));
                        }
                    }).show();

                }
            }

        }
    }


    /**
     * The khata_name and type extras can be absent and come back null; addTabs replaces type
     * before anything reads it.
     */
    private void getIntentValues() {
        if (getIntent() != null) {
            khataName = getIntent().getStringExtra("khata_name");
            type = getIntent().getStringExtra("type");
        }
    }

    /**
     * Keeps tabs and pages in step both ways: a tab tap reaches onTabSelected, which sets the
     * page, and a swipe goes through TabLayoutOnPageChangeListener, which selects the tab.
     */
    private void tablisteners() {
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorPrimary));
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 5 or 6 is at least the tab count minus one, so every page stays alive while
        // the user switches tabs.
        if (type.equalsIgnoreCase("0"))
            viewpager.setOffscreenPageLimit(5);
        else
            viewpager.setOffscreenPageLimit(6);
    }

    private void createPagerAdapter() {
        // Pager gets the tab count and type so it can map each position to the page for that
        // layout.
        Pager pager = new Pager(getSupportFragmentManager(), tabLayout.getTabCount(), type);
        viewpager.setAdapter(pager);
    }

    private void addTabs() {

        // The saved preference decides the layout. The order in which tabs are added below fixes
        // the indexes used by the intent flags and by both tab listeners.
        type = PreferenceConnector.getInstance(this).loadSavedPreferences("type", "");

        if (type.equalsIgnoreCase("0")) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.customers)).setIcon(R.drawable.customers_icon));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.adjust_money)).setIcon(R.drawable.adjust_money));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.splitter)).setIcon(R.drawable.split));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.todo)).setIcon(R.drawable.ic_todo));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)).setIcon(R.drawable.customer_icon));

        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.customers)).setIcon(R.drawable.customers_icon));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.reports)).setIcon(R.drawable.reports));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.adjust_money)).setIcon(R.drawable.adjust_money));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.splitter)).setIcon(R.drawable.split));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.todo)).setIcon(R.drawable.ic_todo));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)).setIcon(R.drawable.customer_icon));


        }

        // Tab 0 starts out selected, so only its icon gets the primary colour at launch.
        tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
    }

    private void init() {
        tabLayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.pager);
    }


    /**
     * The dialog cannot be cancelled, so Submit is the only way to close it. It passes the trimmed
     * text on, and an empty field still goes through.
     */
    public void showNameSetDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.name_set_dialog);

        EditText nameEdt = dialog.findViewById(R.id.enterNameEdt);
        Button submit = dialog.findViewById(R.id.submitBtn);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateUseName(nameEdt.getText().toString().trim());
            }
        });

        dialog.show();

    }

    private void updateUseName(String name) {
        // Stores the connectivity result in the shared CommonVariables.connected flag so other
        // code can read it as well as this check.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(this);
        if (CommonVariables.connected) {
            updateYourNameApi(name);
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts "update_user_name" with the name and the trimmed saved user id, and the loader stays
     * up until one of the callbacks hides it. When the status is "true", the name is saved locally
     * and the activity restarts with the same intent and no animation, so onCreate runs again and
     * finds a user name that is no longer blank.
     */
    private void updateYourNameApi(String name) {

        String user_id = PreferenceConnector.getInstance(MainActivity.this).loadSavedPreferences("userid", "");
        Loader.show(this);
        ApiClient.getApi().updateUserName("update_user_name", name, user_id.trim()).enqueue(new Callback<UpdateKhataNameModel>() {
            @Override
            public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200) {

                    UpdateKhataNameModel model = response.body();
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        Toast.makeText(MainActivity.this, model.getRespones(), Toast.LENGTH_SHORT).show();
                        PreferenceConnector.getInstance(MainActivity.this).savePreferences("username", name);
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        // If the model or its message is missing, the exception is caught and the
                        // generic error text is shown instead.
                        try {
                            Toast.makeText(MainActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed HTTP response usually has no body, so this path normally ends in
                    // the catch and shows the generic error.
                    try {
                        Toast.makeText(MainActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
                Loader.hide();
                Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pages the ViewPager to the tab, tints its icon the light primary colour, then retints it
     * with tabIconColor. Every position the layout can have (0 to 4, or 0 to 5) has a branch, so a
     * selected tab always ends up in tabIconColor.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {


        viewpager.setCurrentItem(tab.getPosition());

        tab.getIcon().setTint(getResources().getColor(R.color.colorPrimaryLight));

        if (type.equalsIgnoreCase("0")) {
            if (tab.getPosition() == 0) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 1) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 2) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 3) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 4) {
                tab.getIcon().setTint(tabIconColor);
            }
        } else {
            if (tab.getPosition() == 0) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 1) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 2) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 3) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 4) {
                tab.getIcon().setTint(tabIconColor);
            }
            if (tab.getPosition() == 5) {
                tab.getIcon().setTint(tabIconColor);
            }
        }
    }

    /**
     * Puts back the tab's plain drawable by position, which replaces the tinted one. The
     * position-to-icon mapping must match the order in addTabs for each layout.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        if (type.equalsIgnoreCase("0")) {
            if (tab.getPosition() == 0) {
                tab.setIcon(R.drawable.customers_icon);
            }
            if (tab.getPosition() == 1) {
                tab.setIcon(R.drawable.adjust_money);
            }
            if (tab.getPosition() == 2) {
                tab.setIcon(R.drawable.split);
            }
            if (tab.getPosition() == 3) {
                tab.setIcon(R.drawable.ic_todo);
            }
            if (tab.getPosition() == 4) {
                tab.setIcon(R.drawable.customer_icon);
            }
        } else {
            if (tab.getPosition() == 0) {
                tab.setIcon(R.drawable.customers_icon);
            }
            if (tab.getPosition() == 1) {
                tab.setIcon(R.drawable.reports);
            }
            if (tab.getPosition() == 2) {
                tab.setIcon(R.drawable.adjust_money);
            }
            if (tab.getPosition() == 3) {
                tab.setIcon(R.drawable.split);
            }
            if (tab.getPosition() == 4) {
                tab.setIcon(R.drawable.ic_todo);
            }
            if (tab.getPosition() == 5) {
                tab.setIcon(R.drawable.customer_icon);
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Back asks for confirmation rather than closing at once: Yes finishes the activity, No only
     * closes the dialog, and the neutral button calls CommonMethods.updateAppFromPlayStore.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.exit_alert))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeAap();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.rate_us), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonMethods.updateAppFromPlayStore(MainActivity.this);
                    }
                })
                .show();
    }

    private void closeAap() {
        finish();
    }

    /**
     * Each setIcon call replaces the one before, so the tab ends with the reports icon.
     */
    public void unSelectAll(TabLayout.Tab tab) {

        tab.setIcon(R.drawable.customers_icon);
        tab.setIcon(R.drawable.adjust_money);
        tab.setIcon(R.drawable.ic_todo);
        tab.setIcon(R.drawable.split);
        tab.setIcon(R.drawable.reports);
    }

    /**
     * Registers a listener for the Firebase instance id, then posts "user_token_update" with
     * mToken and the trimmed saved user id. A "true" status is only logged, and failures are
     * ignored.
     */
    private void updateFirebaseToken() {

        String user_id = PreferenceConnector.getInstance(this).loadSavedPreferences("userid", "");

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mToken = instanceIdResult.getToken();
                Log.e("Token", mToken);
            }

        });

        ApiClient.getApi().updateToken("user_token_update", mToken, user_id.trim()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    JsonObject object = response.body();
                    if (object.get("status").getAsString().equalsIgnoreCase("true")) {
                        Log.e(">>>", "token updated successfully.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }
    }
