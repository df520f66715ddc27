package com.app.aknekutan.activities;

/**
 * An info page whose text is several string resources, one paragraph each, in array order.
 */
public class TitleManyDescriptionsActivity extends TitleTextActivity {

    int[] descriptionIds;

    @Override
    void initialize() {
        StringBuilder text = new StringBuilder();
        for (int descriptionId : descriptionIds) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(getString(descriptionId));
        }
        tvText.setText(text);
    }
}
