/*
 * Lets the user pick a workplace in a given city from a searchable list. initialize builds the
 * adapter, then hands the activity, the preferences and the city to a presenter and calls
 * create(). From then on the presenter drives the screen only through the View callbacks here:
 * loading, errors, the list and the empty message. The toolbar search sends each query to the
 * adapter's filter, and a row tap is passed to the presenter.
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
import com.app.aknekutan.activities.presenters.WorkplaceListActivityPresenter;
import com.app.aknekutan.adapters.WorkplaceListAdapter;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Workplace;

import java.util.List;

/**
 * Workplace picker for the city read from the "city" extra. The toolbar search filters the loaded
 * list by title. A tapped workplace goes back to the caller under "workplace".
 * WorkplaceListActivity_ assigns the views, preferences and city before initialize runs.
 */
public class WorkplaceListActivity extends BaseToolbarActivity implements WorkplaceListActivityPresenter.View {

    /**
     * Set from the intent extras before initialize runs, then given to the presenter.
     */
    City city;
    Preferences_ preferences;
    ListView lvItems;
    TextView tvEmptyListMessage;
    ProgressBar progressBar;

    /**
     * Created in initialize; the search listener and showWorkplaceList both use it.
     */
    private WorkplaceListAdapter adapter;
    private WorkplaceListActivityPresenter presenter;

    /**
     * Returned to the base toolbar activity as this screen's layout.
     */
    @Override
    public int getLayoutResource() {
        // The same list screen as the city picker.
        return R.layout.activity_city_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is a fixed string resource rather than the city.
        getSupportActionBar().setTitle(R.string.workplace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void initialize() {
        // The adapter is attached before presenter.create() so that list callbacks made during
        // create() already have an adapter to fill.
        adapter = new WorkplaceListAdapter(this);
        lvItems.setAdapter(adapter);

        // The activity is passed twice: once as itself and once as the presenter's View.
        presenter = new WorkplaceListActivityPresenter(this, this, preferences, city);
        presenter.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling;
                // filtering is already done as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change passes the whole query, including an empty one when it is cleared,
                // then asks the list to redraw.
                adapter.setCityFilter(newText);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes the screen, with no result set here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void lvItemsItemClicked(Workplace workplace) {
        // The presenter decides what a tap does; this method only forwards the workplace.
        presenter.workplaceClicked(workplace);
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
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showWorkplaceList(List<Workplace> workplaceList) {
        // Replaces the adapter's full list; the redraw makes the current filter apply to the new
        // data.
        adapter.setAllWorkplaces(workplaceList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyListMessage() {
        // The message and the list visibility are controlled separately; only the message is
        // toggled here.
        tvEmptyListMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyListMessage() {
        tvEmptyListMessage.setVisibility(View.INVISIBLE);
    }
}
