/*
 * Inflates the main layout and, on a first launch only, puts a PlaceholderFragment into its
 * container.
 */
package com.pridelin.jsmusic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pridelin.jsmusic.R;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }
}
