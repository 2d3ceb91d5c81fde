/*
 * Shows RepairFragment as the whole content area, adding it only on a fresh start, because after
 * recreation the fragment manager restores the fragment it already had.
 */
package com.briletro.batteryhealthpro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows RepairFragment as the whole screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RepairFragment())
                    .commit();
        }
    }
}
