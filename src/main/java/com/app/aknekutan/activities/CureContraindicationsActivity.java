package com.app.aknekutan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.app.aknekutan.R;

/**
 * The cure guide page. The generated subclass binds no views, so the text is set here.
 */
public class CureContraindicationsActivity extends TitleTextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvText)).setText(R.string.cure_guide_text);
    }
}
