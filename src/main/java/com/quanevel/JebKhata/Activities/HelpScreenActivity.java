/*
 * Shows seven onboarding images in a swipeable pager with a dot indicator. Tapping skip, or next
 * on the last page, asks the server whether the app is paid. onGettingResponse combines that
 * answer with the "payment" and "get_khata" preferences, read in onCreate, to open the
 * referral-code, all-khata-books or khata-type screen. Back shows a shared dialog instead of
 * leaving the screen.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quanevel.JebKhata.Adapters.SliderAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.IsAppPaidModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpScreenActivity extends AppCompatActivity {

    TextView tv_skip;

    private ViewPager mPager;
    private static int currentPage = 0;
    /**
     * The array order is the page order; index 6, the seventh image, is the last page.
     */
    private static final Integer[] images = {R.drawable.image_1,R.drawable.image_2,R.drawable.image_3,
            R.drawable.image_4,R.drawable.image_5,R.drawable.image_6,R.drawable.image_7};

    private ArrayList<Integer> imagesArray = new ArrayList<Integer>();
    /**
     * Holds the server's status string; only "true" and "false" lead to another screen.
     */
    String check_paid_status ="";
    /**
     * "0" means no payment is recorded; any other value is parsed as JSON with a STATUS field.
     */
    String payment="";
    /**
     * "1" sends the user to the existing khata list; any other value goes to khata type selection.
     */
    String get_khata="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);

        /*set the status bar color of the activity*/
        if (Build.VERSION.SDK_INT >= 21) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorToolbar));
        }

        init();

        // Both preferences are read once, when the activity is created; a change made elsewhere
        // while this screen is open is not seen by onGettingResponse.
        payment=PreferenceConnector.getInstance(HelpScreenActivity.this).loadSavedPreferences("payment","");
        get_khata=PreferenceConnector.getInstance(HelpScreenActivity.this).loadSavedPreferences("get_khata","");

        //On Clicks
        onClicks();

    }

    private void onClicks() {

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //is app paid api call
                isAppPaidApi();
            }
        });
    }


    /**
     * When new_activity is true the help screen finishes, so back from the next screen does not
     * return here; the referral route passes false to keep it.
     */
    private void startNewActivity(Context packageContext, Class<?> cls, boolean new_activity) {

        Intent intent = new Intent(packageContext, cls);
        startActivity(intent);

        if (new_activity) {
            finish();
        }
    }

    /**
     * A non-200 response only hides the loader: no toast is shown and the user stays on this
     * screen.
     */
    private void isAppPaidApi() {

        //show loader
        Loader.show(HelpScreenActivity.this);

        ApiClient.getApi().isAppPaid("app_paid").enqueue(new Callback<IsAppPaidModel>() {
            @Override
            public void onResponse(Call<IsAppPaidModel> call, Response<IsAppPaidModel> response) {

                //hide loader
                Loader.hide();

                if (response.isSuccessful() && response.code()==200){

                    //true or false
                    check_paid_status=response.body().getStatus();
                    onGettingResponse();

                }
            }

            @Override
            public void onFailure(Call<IsAppPaidModel> call, Throwable t) {
                //hide loader
                Loader.hide();

                Toast.makeText(HelpScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Routing table: a status of "true" saves paid as "true" and checks payment; a status of
     * "false" saves paid as "false" and goes straight to the khata screens. For example, "true"
     * with a payment STATUS of TXN_SUCCESS and get_khata "1" opens AllKhataBooksActivity and
     * closes this screen.
     */
    private void onGettingResponse() {

        if (check_paid_status.equalsIgnoreCase("true")){
            PreferenceConnector.getInstance(HelpScreenActivity.this).savePreferences("paid","true");

            if (payment.equalsIgnoreCase("0")){
                //no payment yet, open referral code screen
                startNewActivity(HelpScreenActivity.this,EnterReferralCodeScreen.class,false);

            }else {
                //get status of param
                String param_status ="";
                // An empty payment string, invalid JSON or a missing STATUS key leaves
                // param_status empty, which leads to the referral-code screen.
                try{
                    JSONObject json = new JSONObject(payment);
                    param_status = json.getString("STATUS");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                //check status of params
                if (param_status.equalsIgnoreCase("TXN_SUCCESS")){

                    if (get_khata.equalsIgnoreCase("1")){
                        startNewActivity(HelpScreenActivity.this,AllKhataBooksActivity.class,true);
                    }else {
                        startNewActivity(HelpScreenActivity.this,SelectKhataBookTypeActivity.class,true);
                    }

                }else {
                    //payment not successful, open referral code screen
                    startNewActivity(HelpScreenActivity.this,EnterReferralCodeScreen.class,false);

                }
            }

        }else{
            // Any status other than "true" or "false" saves nothing and leaves the user on this
            // screen.
            if (check_paid_status.equalsIgnoreCase("false")) {
                PreferenceConnector.getInstance(HelpScreenActivity.this).savePreferences("paid","false");

                if (get_khata.equalsIgnoreCase("1")){
                    startNewActivity(HelpScreenActivity.this,AllKhataBooksActivity.class,true);
                }else {
                    startNewActivity(HelpScreenActivity.this,SelectKhataBookTypeActivity.class,true);
                }
            }
        }

    }

    private void init() {

        tv_skip=findViewById(R.id.tv_skip);

        for(int i=0;i<images.length;i++)
            imagesArray.add(images[i]);

        mPager = findViewById(R.id.pager);
        // The limit is set to the page count, so every image page stays in memory and swiping back
        // does not rebuild pages.
        mPager.setOffscreenPageLimit(imagesArray.size());

        mPager.setAdapter(new SliderAdapter(imagesArray,this));

        CircleIndicator indicator = findViewById(R.id.indicator);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 6 is the last of the seven; only the label changes, since both labels run
                // the same paid check.
                if (i==6){

                    tv_skip.setText(getResources().getString(R.string.next_small));
                }else {
                    tv_skip.setText(getResources().getString(R.string.skip));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });

        indicator.setViewPager(mPager);




    }

    @Override
    public void onBackPressed() {
        // Back shows the shared dialog from CommonMethods instead of finishing this screen.
        CommonMethods.showAlertDialog(HelpScreenActivity.this);
    }
}
