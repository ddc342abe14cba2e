/*
 * Terms-and-conditions screen whose text view scrolls its own content and whose back arrow closes
 * the screen.
 */
package com.quanevel.JebKhata.Activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;

public class TermsAndCondtionsScreen extends AppCompatActivity {

    TextView textView;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condtions_screen);
        init();
        onClicks();
    }

    private void init() {
        textView = findViewById(R.id.textview);
        // Lets the TextView scroll its own text by swiping, without a surrounding ScrollView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        iv_back = findViewById(R.id.iv_back);
    }

    private void onClicks() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves like the system Back button, closing this screen.
                onBackPressed();
            }
        });
    }
}
