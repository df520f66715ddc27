/*
 * Loads the workplaces of one city and returns the one the user taps to the screen that started
 * this one. create sends the list request with the cached user's token and the city's id, and View
 * shows a loading state, the list, an empty-list message or an error. A tap puts the workplace
 * into a result Intent under EXTRA_WORKPLACE and finishes the activity.
 */
package com.app.aknekutan.activities.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.Workplace;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetWorkplaceListRequest;
import com.app.aknekutan.utils.Cache;

import java.util.List;

public class WorkplaceListActivityPresenter implements Presenter {
    /**
     * SelectDoctorActivityPresenter reads the returned workplace under this same key.
     */
    public static final String EXTRA_WORKPLACE = "workplace";

    /**
     * This is cast to Activity to set the result and finish, so it must be an Activity.
     */
    private Context context;
    private View view;
    private Preferences_ preferences;
    /**
     * This must be non-null, because its id selects which workplaces the request returns.
     */
    private City city;

    public WorkplaceListActivityPresenter(Context context,
                                          View view,
                                          Preferences_ preferences,
                                          City city) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
        this.city = city;
    }

    @Override
    public void create() {
        doGetWorkplaceListRequest();
    }

    @Override
    public void destroy() {
    }

    private void doGetWorkplaceListRequest() {
        view.showLoading();

        // A fresh Cache over the shared preferences supplies the user. The user is dereferenced
        // directly, so one must be cached.
        Cache cache = new Cache(preferences);
        User user = cache.getUser();

        new GetWorkplaceListRequest(context, user.getAccessToken(), city.getId(), new ResponseCallback<List<Workplace>>() {
            @Override
            public void onSuccess(List<Workplace> response) {
                view.hideLoading();

                // An empty list shows a message. A non-empty one hides that message and shows the
                // items.
                if (response.size() == 0) {
                    view.showEmptyListMessage();
                } else {
                    view.hideEmptyListMessage();
                    view.showWorkplaceList(response);
                }
            }

            @Override
            public void onFailure(int code) {
                view.hideLoading();

                // A code of 0 is treated as having no connection; any other code shows the server
                // error text.
                if (code == 0) {
                    view.showErrorMessage(context.getString(R.string.no_internet));
                } else {
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        }).execute();
    }

    /**
     * The workplace travels back as an Intent extra with RESULT_OK. The activity then finishes so
     * that the caller gets the result under the request code it used.
     */
    public void workplaceClicked(Workplace workplace) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_WORKPLACE, workplace);

        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    /**
     * This is implemented by the workplace list screen.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showWorkplaceList(List<Workplace> workplaceList);

        void showEmptyListMessage();

        void hideEmptyListMessage();
    }
}
