package com.app.aknekutan.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One plain text row per about-the-cure topic, in array order.
 */
public class AboutCureItemsAdapter extends ArrayAdapter<String> {

    public AboutCureItemsAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
