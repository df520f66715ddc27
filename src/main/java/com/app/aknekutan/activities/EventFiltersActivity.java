/*
 * Lets the user switch four event categories on or off: purchases, visits, analyses and holidays.
 * `initialize` copies the stored flags into the checkboxes, then attaches one shared listener.
 * That listener identifies the box by its id and writes the new state to the matching preference
 * at once. The checkboxes and `preferences` must be assigned before `initialize` runs.
 */
package com.app.aknekutan.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

public class EventFiltersActivity extends BaseToolbarActivity {

    Preferences_ preferences;

    CheckBox chbPurchase;
    CheckBox chbVisit;
    CheckBox chbAnalysis;
    CheckBox chbHolidays;

    /**
     * Saved states are applied before the listener is attached, so restoring them does not write
     * them back.
     */
    void initialize() {
        chbPurchase.setChecked(preferences.isPurchaseEventsEnabled().get());
        chbVisit.setChecked(preferences.isVisitEventsEnabled().get());
        chbAnalysis.setChecked(preferences.isAnalysisEventsEnabled().get());
        chbHolidays.setChecked(preferences.isHolidayEventsEnabled().get());

        chbPurchase.setOnCheckedChangeListener(onCheckedChangeListener);
        chbVisit.setOnCheckedChangeListener(onCheckedChangeListener);
        chbAnalysis.setOnCheckedChangeListener(onCheckedChangeListener);
        chbHolidays.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Built when the object is created, so it already exists when `initialize` attaches it. Each
     * toggle is saved immediately with `apply`, and there is no separate save step. A box with any
     * other id writes nothing.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.chbPurchase:
                    preferences.edit().isPurchaseEventsEnabled().put(isChecked).apply();
                    break;
                case R.id.chbVisit:
                    preferences.edit().isVisitEventsEnabled().put(isChecked).apply();
                    break;
                case R.id.chbAnalysis:
                    preferences.edit().isAnalysisEventsEnabled().put(isChecked).apply();
                    break;
                case R.id.chbHolidays:
                    preferences.edit().isHolidayEventsEnabled().put(isChecked).apply();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.events);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up closes the screen. The settings are already stored, so nothing is lost.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_event_filters;
    }

}
