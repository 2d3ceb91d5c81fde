package com.briletro.batteryhealthpro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The cross-promotion screen that the ad step opens when crossstate is 0. Its button closes it.
 */
public class CrossActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crossactivity);

        // Finishing only returns to the screen below; nothing is recorded on close.
        findViewById(R.id.crossClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
