/*
 * Shows a list of doctors that the user narrows by city and workplace, searches from the toolbar,
 * picks from or adds to, and then moves on from. The activity is the presenter's view: click
 * handlers forward to SelectDoctorActivityPresenter, which calls back the show/hide methods to
 * fill the list, the filter labels and the messages. The view fields and preferences are assigned
 * by the subclass SelectDoctorActivity_ before initialize() runs, and initialize() needs them. The
 * selection lives in DoctorListAdapter, and tvNext's colour mirrors it: green once a doctor is
 * chosen, grey otherwise.
 */
package com.app.aknekutan.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.SelectDoctorActivityPresenter;
import com.app.aknekutan.adapters.DoctorListAdapter;
import com.app.aknekutan.adapters.SuggestionDoctorListAdapter;
import com.app.aknekutan.fragments.AddDoctorFragment;
import com.app.aknekutan.fragments.AddDoctorFragment_;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Workplace;
import com.app.aknekutan.utils.TutorialUtil;

import java.util.List;

import timber.log.Timber;

public class SelectDoctorActivity extends BaseToolbarActivity implements SelectDoctorActivityPresenter.View,
        AddDoctorFragment.AddDoctorFragmentListener {

    /**
     * When true, tvNext reads "ready" and the flag is handed to presenter.nextClicked; it is
     * filled from the launching intent's extra.
     */
    boolean shouldReturnResult;

    TextView tvCity,
            tvWorkplace;
    ListView lvDoctors;
    TextView tvEmptyListMessage;
    ProgressBar progressBar;
    Preferences_ preferences;
    TextView tvNext;
    LinearLayout layoutTutorial;


    /**
     * Holds the doctor list, the city and workplace filters and the selected index; a selected
     * index below zero is treated throughout as no selection.
     */
    private DoctorListAdapter listAdapter;
    /**
     * Receives each search result set and backs the suggestion popup.
     */
    private SuggestionDoctorListAdapter suggestionDoctorListAdapter;
    private SelectDoctorActivityPresenter presenter;

    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Built on the first query of two or more characters and reset to null on back, so the next
     * search builds a fresh popup.
     */
    private ListPopupWindow listPopupWindow;

    /**
     *  Lifecycle Methods
     */

    @Override
    public int getLayoutResource() {
        return R.layout.activity_select_doctor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.select_doctor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here, before the options menu attaches the query listener that writes into it.
        suggestionDoctorListAdapter = new SuggestionDoctorListAdapter(this);
    }

    /**
     * Dereferences lvDoctors, tvNext, tvCity and tvWorkplace, so it must run only after those
     * fields are assigned; it ends by creating and starting the presenter.
     */
    void initialize() {
        listAdapter = new DoctorListAdapter(this);
        lvDoctors.setAdapter(listAdapter);

        if (shouldReturnResult) {
            tvNext.setText(R.string.ready);
        }

        // Grey filter labels and a grey tvNext mark the state where nothing is chosen yet.
        tvCity.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvWorkplace.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvNext.setTextColor(getResources().getColor(R.color.grey_800));

        // The presenter comes last so that callbacks such as showDoctors, triggered from create(),
        // find listAdapter already set.
        presenter = new SelectDoctorActivityPresenter(this, this, preferences);
        presenter.create();
    }
    /**
     *  SearchView
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every change refreshes the suggestions, but the popup opens only from two characters
            // on: "a" just updates the adapter, "ab" shows the popup.
            List<Doctor> data = listAdapter.searchDoctors(newText);
            suggestionDoctorListAdapter.setDoctors(data);
            suggestionDoctorListAdapter.notifyDataSetChanged();

            if (newText.length() >= 2) {
                if (listPopupWindow == null) {
                    // On first use the popup takes the toolbar's width and anchors below it; being
                    // non-modal, it lets typing continue in the SearchView.
                    listPopupWindow = new ListPopupWindow(SelectDoctorActivity.this, null);
                    listPopupWindow.setWidth(toolbar.getWidth());
                    listPopupWindow.setAnchorView(toolbar);
                    listPopupWindow.setAdapter(suggestionDoctorListAdapter);
                    listPopupWindow.setOnItemClickListener(onItemClickListener);
                    listPopupWindow.setModal(false);
                    listPopupWindow.show();

                    // getListView() is null until the popup is showing, which is why these
                    // settings come after show().
                    if (listPopupWindow.getListView() != null) {
                        listPopupWindow.getListView().setOverscrollHeader(null);
                        listPopupWindow.getListView().setOverscrollFooter(null);
                        listPopupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                } else {
                    // The overscroll settings are reapplied on each qualifying query, whether or
                    // not the popup is already visible.
                    if (listPopupWindow.getListView() != null) {
                        listPopupWindow.getListView().setOverscrollHeader(null);
                        listPopupWindow.getListView().setOverscrollFooter(null);
                        listPopupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                    if (!listPopupWindow.isShowing()) {
                        listPopupWindow.show();
                    }
                }
            }
            // Returning true marks the text change as handled.
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the suggestion list, not the main list, so it is not reused for the
            // main list's selection.
            Doctor selectedItem = (Doctor) parent.getItemAtPosition(position);
            // The popup is closed and the search collapsed before the main list is updated.
            listPopupWindow.dismiss();
            searchItem.collapseActionView();
            Timber.d("Selected doctor: " + selectedItem.getFullName() + ", position: " + position);
            listAdapter.selectDoctor(selectedItem);
            // After selectDoctor, index 0 is marked as the selected item.
            listAdapter.setSelectedItem(0, true);
            listAdapter.notifyDataSetChanged();
            tvNext.setTextColor(getResources().getColor(R.color.green_500));
            // The presenter receives the doctor the adapter now reports as selected, not
            // selectedItem directly.
            presenter.doctorClicked(listAdapter.getSelectedDoctor());
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // searchItem is kept for btnAddClicked, onBackPressed and onAddDoctor, which dereference
        // it and so depend on the menu having been created.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(onQueryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed so that the popup and fragment handling there
        // also applies.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    void tvCityClicked() {
        presenter.cityClicked();
    }

    void tvWorkplaceClicked() {
        presenter.workplaceClicked();
    }


    void lvDoctorsItemClicked(Doctor selectedDoctor) {
        // Reads the ListView's checked position, not the tapped doctor's index; the adapter's
        // resulting selected index then decides the branch.
        int selectedItem = lvDoctors.getCheckedItemPosition();
        listAdapter.setSelectedItem(selectedItem, false);
        listAdapter.notifyDataSetChanged();
        // A negative selected index sends null to the presenter and greys tvNext, clearing the
        // previous choice.
        if (listAdapter.getSelectedItem() >= 0) {
            presenter.doctorClicked(selectedDoctor);
            tvNext.setTextColor(getResources().getColor(R.color.green_500));
        } else {
            presenter.doctorClicked(null);
            tvNext.setTextColor(getResources().getColor(R.color.grey_800));
        }
    }

    void btnAddClicked() {

        // Launch AddDoctorFragment
        getSupportActionBar().setTitle(R.string.add_doctor);
        // Search is hidden while the add form is shown; onBackPressed and onAddDoctor make it
        // visible again.
        searchItem.setVisible(false);
        // The fragment is added on top in frameLayout and put on the back stack, so back removes
        // it and returns to the list.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameLayout, new AddDoctorFragment_(), AddDoctorFragment.TAG)
                .commit();
    }

    void tvNextClicked() {

        // Proceed only when a doctor is selected
        if (listAdapter.getSelectedItem() >= 0) {
            // A tap on tvNext while nothing is selected does nothing.
            presenter.nextClicked(shouldReturnResult);
        }
    }

    void layoutTutorialClicked() {
        // The tutorial flag is stored as false before the overlay is hidden.
        preferences.edit().isAddDoctorTutorialEnabled().put(false).apply();
        hideTutorial();
    }


    @Override
    public void onBackPressed() {

        if (listPopupWindow != null && listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
            // Setting the field to null makes the next qualifying query build a new popup.
            listPopupWindow = null;
        }

        // A non-empty back stack means the add-doctor form is on top, so the title and search item
        // are restored before super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportActionBar().setTitle(R.string.select_doctor);
            searchItem.setVisible(true);
        }
        super.onBackPressed();
    }


    /**
     *  UI Methods
     */

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the bar's layout space, so the surrounding views do not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDoctors(List<Doctor> doctorList) {
        // Replaces the adapter's data; the filters already set are kept in the adapter.
        listAdapter.setDoctors(doctorList);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyDoctorListMessage() {
        tvEmptyListMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyDoctorListMessage() {
        tvEmptyListMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCity(City city) {

        // A null city clears both the city and the workplace labels and filters.
        if (city == null) {
            tvCity.setText(R.string.city);
            tvCity.setTextColor(getResources().getColor(android.R.color.darker_gray));
            tvWorkplace.setText(R.string.workplace);
            tvWorkplace.setTextColor(getResources().getColor(android.R.color.darker_gray));
            listAdapter.setWorkplaceFilter(null);
        } else {
            tvCity.setText(city.getTitle());
            tvCity.setTextColor(getResources().getColor(android.R.color.black));
        }

        // The filter is applied in both branches, and the empty message follows the filtered
        // count: a count of 0 shows it.
        listAdapter.setCityFilter(city);
        listAdapter.notifyDataSetChanged();
        if (listAdapter.getCount() == 0) {
            tvEmptyListMessage.setVisibility(View.VISIBLE);
        } else {
            tvEmptyListMessage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showWorkplace(Workplace workplace) {
        if (workplace == null) {
            tvWorkplace.setText(R.string.workplace);
            tvWorkplace.setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            tvWorkplace.setText(workplace.getTitle());
            tvWorkplace.setTextColor(getResources().getColor(android.R.color.black));
        }

        // As with the city, the empty message is decided by the adapter's count after the new
        // filter.
        listAdapter.setWorkplaceFilter(workplace);
        listAdapter.notifyDataSetChanged();

        if (listAdapter.getCount() == 0) {
            tvEmptyListMessage.setVisibility(View.VISIBLE);
        } else {
            tvEmptyListMessage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTutorial() {
        layoutTutorial.setVisibility(View.VISIBLE);
        TutorialUtil.loadImages(this,
                R.drawable.add_doctor_tutorial_top,
                (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_top),
                R.drawable.add_doctor_tutorial_footer,
                (ImageView) layoutTutorial.findViewById(R.id.iv_tutorial_footer));
    }

    @Override
    public void hideTutorial() {
        layoutTutorial.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Retry calls nextClicked again with the same flag; cancel acts like the back button.
        builder.setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (dialog, id) -> presenter.nextClicked(shouldReturnResult))
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    onBackPressed();
                })
                .show();
    }

    /**
     *  Activity Results
     */


    void onCityRequest(int result, Intent data) {

        // Cancelled results, or results without data, leave the current city unchanged.
        if (result == RESULT_OK && data != null) {
            presenter.onCityRequest(data);
        }
    }

    void onWorkplaceRequest(int result, Intent data) {

        if (result == RESULT_OK && data != null) {
            presenter.onWorkplaceRequest(data);
        }
    }

    void onCureRequest(int result, Intent data) {
        // On success the activity closes with RESULT_OK, passing the success on to its caller; the
        // returned data is not read.
        if (result == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * AddDoctorFragment listener
     */

    @Override
    public void onAddDoctor(Doctor doctor) {
        // Pop the fragment
        getSupportFragmentManager().popBackStack();
        // The title and search item are restored here because popBackStack does not go through
        // onBackPressed.
        getSupportActionBar().setTitle(R.string.select_doctor);
        searchItem.setVisible(true);

        // As on the search path, the new doctor goes into the adapter and index 0 is marked
        // selected before the presenter is told.
        listAdapter.addDoctor(doctor);
        listAdapter.setSelectedItem(0, true);
        listAdapter.notifyDataSetChanged();
        tvNext.setTextColor(getResources().getColor(R.color.green_500));

        // Treat the new doctor as the clicked one
        presenter.doctorClicked(doctor);
    }
}
