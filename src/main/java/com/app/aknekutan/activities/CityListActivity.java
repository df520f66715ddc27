/*
 * Acts as the View of CityListActivityPresenter. The presenter loads and filters cities and calls
 * back to toggle the progress bar, replace or extend the adapter's rows, and swap the list for the
 * empty message. The search text is kept in filter, so a new search and every later page request
 * both use it.
 */
package com.app.aknekutan.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.CityListActivityPresenter;
import com.app.aknekutan.adapters.CityListAdapter;
import com.app.aknekutan.models.City;

import java.util.List;

/**
 * City picker. The list is loaded page by page as its last row is shown, and the toolbar search
 * reloads it filtered by title. A tapped city goes back to the caller under "city".
 * CityListActivity_ assigns the views and preferences before initialize runs.
 */
public class CityListActivity extends BaseToolbarActivity implements CityListActivityPresenter.View {

    Preferences_ preferences;
    ListView lvItems;
    TextView tvEmptyListMessage;
    ProgressBar progressBar;

    private CityListAdapter adapter;
    private CityListActivityPresenter presenter;
    // The search text; later pages are loaded with the same filter.
    private String filter;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.city);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void initialize() {
        adapter = new CityListAdapter(this);
        // The adapter reports the position of its last shown row. filter is null until the user
        // types, and that null is passed through as it is.
        adapter.setOnShowLastListener(position -> presenter.loadMoreCities(filter, position));
        lvItems.setAdapter(adapter);

        // Created after the adapter is attached, since the presenter's callbacks fill that
        // adapter.
        presenter = new CityListActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored before filtering, so pages loaded after this search keep the same text.
                filter = newText;
                presenter.filterCities(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void lvItemsItemClicked(City city) {
        // The City comes from the tapped adapter row through CityListActivity_; the presenter
        // decides what happens next.
        presenter.cityItemClicked(city);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCities(List<City> cityList) {
        // Replaces all rows, as for a new filter; appendCities adds a page after them.
        adapter.setAllCities(cityList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendCities(List<City> cityList) {
        adapter.addCities(cityList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The message replaces the list, so the cities of an earlier filter are not left under it.
     */
    @Override
    public void showEmptyListMessage() {
        tvEmptyListMessage.setVisibility(View.VISIBLE);
        lvItems.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideEmptyListMessage() {
        tvEmptyListMessage.setVisibility(View.INVISIBLE);
        // Restores the list that showEmptyListMessage hid.
        lvItems.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
