package com.app.aknekutan.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.app.aknekutan.R;

/**
 * An info page: the title in the toolbar and a scrollable text under it. The description screens
 * and the cure guide reuse it with their own texts.
 */
public class TitleTextActivity extends BaseToolbarActivity {

    String title;
    String text;

    TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called from onViewChanged once tvText is bound.
     */
    void initialize() {
        tvText.setText(text);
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
        return R.layout.activity_title_text;
    }
}
