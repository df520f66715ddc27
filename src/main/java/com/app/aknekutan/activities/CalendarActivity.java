package com.app.aknekutan.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.CalendarFragment;
import com.app.aknekutan.fragments.CalendarFragment_;

/**
 * The calendar as its own screen, opened from a notification dialog when MainActivity is not the
 * host.
 */
public class CalendarActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.calendar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContent, new CalendarFragment_(), CalendarFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_calendar;
    }
}
