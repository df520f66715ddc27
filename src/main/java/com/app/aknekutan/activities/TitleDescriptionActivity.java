package com.app.aknekutan.activities;

/**
 * An info page whose text is one string resource.
 */
public class TitleDescriptionActivity extends TitleTextActivity {

    int descriptionId;

    @Override
    void initialize() {
        tvText.setText(descriptionId);
    }
}
