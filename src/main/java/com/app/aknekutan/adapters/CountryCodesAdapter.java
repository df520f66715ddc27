/*
 * Backs a country-code spinner. The closed spinner uses ArrayAdapter's standard view built from
 * the resource and text view id given to the constructor. Each dropdown row shows the code from
 * the item's toString and the country's name.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.CountryCode;

/**
 * Адаптер для спинера с кодами стран
 */
public class CountryCodesAdapter extends ArrayAdapter<CountryCode> {

    private LayoutInflater inflater;

    public CountryCodesAdapter(Context context, int resource, int textViewResourceId, CountryCode[] objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row; convertView is not used.
        View item = inflater.inflate(R.layout.list_item_country_code_dropdown, parent, false);

        TextView tvCode = item.findViewById(R.id.tvCode);
        TextView tvName = item.findViewById(R.id.tvName);

        // Items come from the array passed to the constructor, indexed by position.
        CountryCode countryCode = getItem(position);

        tvCode.setText(countryCode.toString());
        tvName.setText(countryCode.getName());

        return item;
    }
}
