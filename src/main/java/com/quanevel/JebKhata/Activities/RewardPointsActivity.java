/*
 * Displays the reward point balance passed in by the starting screen and applies a 500-point
 * minimum for redemption. The balance is parsed into a field at create time, after views and click
 * handlers are set up, and the redeem handler reads that field.
 */
package com.quanevel.JebKhata.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;

public class RewardPointsActivity extends AppCompatActivity {

    LinearLayout ll_redeem;
    TextView tv_reward_points;
    ImageView iv_back;

    int reward_points = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_points);
        init();
        onClicks();
        getIntentValues();

    }

    private void getIntentValues() {

        // The "points" extra must be a decimal integer string, because Integer.parseInt throws
        // otherwise. Without the extra, reward_points stays 0 and the label keeps its layout text.
        if(getIntent()!=null && getIntent().getStringExtra("points")!=null){

            reward_points  = Integer.parseInt(getIntent().getStringExtra("points"));
            tv_reward_points.setText(getIntent().getStringExtra("points"));
        }
    }

    private void onClicks() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check is strictly less-than: 499 shows the minimum-points message and 500
                // does not.
                if(reward_points<500){

                    Toast.makeText(RewardPointsActivity.this,getResources().getString(R.string.min_500_points_to_redeem),Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    private void init() {

        ll_redeem = findViewById(R.id.ll_redeem);
        tv_reward_points = findViewById(R.id.tv_reward_points);
        iv_back = findViewById(R.id.iv_back);
    }
}
