/*
 * Lets the user pick a city from a paged, filterable server list and returns the choice to the
 * calling activity. create and filterCities request page 1, which replaces the list or shows an
 * empty-list message when nothing matches. loadMoreCities turns the count of items already shown
 * into a page number, and those results are appended. A failure reported through the
 * single-argument callback shows a no-internet or server-error toast. Clicking a city puts it in
 * the result intent under EXTRA_CITY, sets RESULT_OK and finishes the activity.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetCityListRequest;
import com.app.aknekutan.utils.Cache;

import java.util.List;

import timber.log.Timber;

public class CityListActivityPresenter implements Presenter {

    /**
     * The key under which cityItemClicked puts the chosen City in the result intent.
     */
    public static final String EXTRA_CITY = "city";

    public interface View {
        void showLoading();

        void hideLoading();

        void showCities(List<City> cityList);

        void appendCities(List<City> cityList);

        void showEmptyListMessage();

        void hideEmptyListMessage();

        void showToastMessage(String message);
    }

    private Context context;
    private View view;
    private Preferences_ preferences;

    public CityListActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
    }

    @Override
    public void create() {
        doGetCityListRequest(null, -1);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    public void filterCities(String filter) {
        doGetCityListRequest(filter, -1);
    }

    public void loadMoreCities(String filter, int currentTotalItemsCount) {
        doGetCityListRequest(filter, currentTotalItemsCount);
    }

    private void doGetCityListRequest(String filter, int offset) {
        view.showLoading();
        int page;
        // An offset of -1 marks a fresh or filtered load, which always starts at page 1.
        if (offset == -1) {
            page = 1;
        } else {
            offset++;
            // The shown-item count is incremented and then mapped to a page. Traces: 19 shown
            // gives 20, a multiple of 20, so page 2; 20 shown gives 21, so 21/20+2 = page 3; 39
            // shown gives 40, so page 3.
            page = offset % 20 == 0 ? offset / 20 + 1 : offset / 20 + 2;
        }
        Timber.e("offset=" + offset + " page=" + page);
        User user = new Cache(preferences).getUser();
        // An effectively final copy that the anonymous callback can read when the response
        // arrives.
        int finalPage = page;
        new GetCityListRequest(context, user.getAccessToken(), page, filter, new ResponseCallback<List<City>>() {
            @Override
            public void onSuccess(List<City> serverCityList) {
                view.hideLoading();
                // Because both first and filtered loads use page 1, a filter change replaces the
                // whole list instead of appending to it.
                if (finalPage == 1) { // it means first or filtered request
                    if (serverCityList.size() == 0) {
                        view.showEmptyListMessage();
                    } else {
                        view.hideEmptyListMessage();
                        view.showCities(serverCityList);
                    }
                } else {
                    // Later pages are appended without an empty check, so an empty page changes
                    // nothing visible.
                    view.appendCities(serverCityList);
                }
            }

            @Override
            public void onFailure(int responseCode) {
                view.hideLoading();
                // Response code 0 is treated as no connection; every other code gets the generic
                // server-error text.
                if (responseCode == 0) {
                    view.showToastMessage(context.getString(R.string.no_internet));
                } else {
                    view.showToastMessage(context.getString(R.string.server_error));
                }
            }

            // Left empty; this presenter reacts only to the single-argument failure.
            @Override
            public void onFailure(int responseCode, String errorMessage) {

            }
        }).execute();
    }

    public void cityItemClicked(City city) {
        Intent intent = new Intent();
        // putExtra accepts a City here, so City must be Parcelable or Serializable for the caller
        // to read it back.
        intent.putExtra(EXTRA_CITY, city);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }
}
