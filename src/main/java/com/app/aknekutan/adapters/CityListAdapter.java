/*
 * Lists city titles for a city picker and loads them in pages. When the last row is drawn and
 * loading is not finished, the adapter asks its listener for more, and the caller answers through
 * addCities. An empty batch marks the list as complete and stops further requests, while
 * setAllCities replaces the list and opens loading again.
 */
package com.app.aknekutan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.aknekutan.R;
import com.app.aknekutan.models.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Список городов для поля выбора города
 */
public class CityListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<City> allCities;
    private OnShowLastListener onShowLastListener;
    /**
     * Set only by an empty batch from addCities, and cleared by setAllCities.
     */
    private boolean loadedAll;

    public CityListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        allCities = new ArrayList<>();
    }

    public void setAllCities(List<City> allCities) {
        // The caller's list is kept as it is, and later batches from addCities are added to that
        // same list.
        this.allCities  = allCities;
        loadedAll = false;
    }

    public void addCities(List<City> allCities) {
        // An empty batch means the end of the data and changes no rows; a non-empty batch is
        // appended.
        if (allCities.size() == 0) {
            loadedAll = true;
        } else {
            this.allCities.addAll(allCities);
        }
    }

    public void setOnShowLastListener(OnShowLastListener onShowLastListener) {
        this.onShowLastListener = onShowLastListener;
    }

    @Override
    public int getCount() {
        return allCities.size();
    }

    @Override
    public City getItem(int position) {
        return allCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_city, parent, false);

            holder = new ViewHolder();
            holder.tvCity = convertView.findViewById(R.id.tvCity);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        City city = allCities.get(position);
        holder.tvCity.setText(city.getTitle());

        // Показан последний элемент: сообщаем слушателю, что можно подгрузить ещё города
        if (position == allCities.size() - 1 && onShowLastListener != null && !loadedAll) {
            // Nothing marks a request as pending, so each time the last row is drawn again the
            // listener is called again, until addCities grows the list or sets loadedAll.
            onShowLastListener.onShowLast(position);
        }

        return convertView;
    }

    /**
     * Receives the index of the last row, which is the current size minus one.
     */
    public interface OnShowLastListener {
        void onShowLast(int position);
    }

    private static class ViewHolder {
        TextView tvCity;
    }
}
