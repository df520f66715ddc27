/*
 * Lets the user switch six notification categories on or off and log out. initialize copies each
 * stored flag into its checkbox and only then attaches one shared listener, which routes each
 * toggle by view id to the matching preference field. Logout asks the server first when a user is
 * cached, using that user's access token, and on success calls the static logOut. logOut clears
 * the cache, resets preferences to their defaults, cancels two drug reminders, drops the database
 * tables, finishes the activity and opens login. Both static methods take their context and
 * preferences as arguments, so other screens such as the private area can call them.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.LoginActivity_;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.LogoutRequest;
import com.app.aknekutan.pushes.NotificationHelper;
import com.app.aknekutan.utils.Cache;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public class SettingsFragment extends Fragment {

    CheckBox chbReceiveDrug;
    CheckBox chbBuyDrug;
    CheckBox chbAnalysis;
    CheckBox chbVisit;
    CheckBox chbHints;
    CheckBox chbHolidays;

    Preferences_ preferences;

    /**
     * Requires the checkboxes and preferences to be bound first; states are set before listeners
     * are attached, so these initial setChecked calls do not write back to preferences.
     */
    void initialize() {
        chbReceiveDrug.setChecked(preferences.notificationReceiveDrugEnabled().get());
        chbBuyDrug.setChecked(preferences.notificationBuyDrugEnabled().get());
        chbVisit.setChecked(preferences.notificationVisitEnabled().get());
        chbAnalysis.setChecked(preferences.notificationAnalysisEnabled().get());
        chbHints.setChecked(preferences.notificationHintsEnabled().get());
        chbHolidays.setChecked(preferences.notificationHolidaysEnabled().get());

        chbReceiveDrug.setOnCheckedChangeListener(onCheckedChangeListener);
        chbBuyDrug.setOnCheckedChangeListener(onCheckedChangeListener);
        chbVisit.setOnCheckedChangeListener(onCheckedChangeListener);
        chbAnalysis.setOnCheckedChangeListener(onCheckedChangeListener);
        chbHints.setOnCheckedChangeListener(onCheckedChangeListener);
        chbHolidays.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Dispatch is by view id, so the one listener serves all six checkboxes; an unknown id
            // is ignored.
            switch (buttonView.getId()) {
                case R.id.chbReceiveDrug:
                    changeNotificationState(isChecked, preferences.notificationReceiveDrugEnabled());
                    break;
                case R.id.chbBuyDrug:
                    changeNotificationState(isChecked, preferences.notificationBuyDrugEnabled());
                    break;
                case R.id.chbAnalysis:
                    changeNotificationState(isChecked, preferences.notificationAnalysisEnabled());
                    break;
                case R.id.chbVisit:
                    changeNotificationState(isChecked, preferences.notificationVisitEnabled());
                    break;
                case R.id.chbHints:
                    changeNotificationState(isChecked, preferences.notificationHintsEnabled());
                    break;
                case R.id.chbHolidays:
                    changeNotificationState(isChecked, preferences.notificationHolidaysEnabled());
                    break;
                default:
                    break;
            }
        }
    };

    void btnLogoutClicked() {
        doLogoutRequest();
    }

    private void doLogoutRequest() {
        doLogoutRequest(getActivity(), preferences);
    }

    /**
     * With no cached user there is no token to send, so logout goes straight to the local
     * teardown.
     */
    public static void doLogoutRequest(Activity activity, Preferences_ preferences) {
        Cache cache = new Cache(preferences);
        if (cache.getUser() == null) {
            logOut(activity, preferences);
            return;
        }

        // call the server to correctly logout on it
        LogoutRequest request = new LogoutRequest(activity, cache.getUser().getAccessToken(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                SettingsFragment.logOut(activity, preferences);
            }

            @Override
            public void onFailure(int httpStatusCode, String message) {
                // On an HTTP failure the server's message is shown and the user stays logged in
                // with local data untouched.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }

            // This failure variant neither logs out nor shows anything.
            @Override
            public void onFailure(int errorAction) {
            }
        });
        request.execute();
    }

    private void logOut() {
        logOut(getActivity(), preferences);
    }

    public static void logOut(Context context, Preferences_ preferences) {
        // Takes any Context so callers without an Activity can use it; the cache is cleared before
        // preferences are reset.
        new Cache(preferences).clear();

        // reset stored preferences to their defaults
        preferences.edit().isGalleryHasItems().put(false).apply();
        preferences.edit().isAnalysisHasItems().put(false).apply();
        // Event and notification switches return to enabled, while the item, agreement, survey,
        // monthly-analysis and course flags return to false and the message count to zero.
        preferences.edit().isPurchaseEventsEnabled().put(true).apply();
        preferences.edit().isVisitEventsEnabled().put(true).apply();
        preferences.edit().isAnalysisEventsEnabled().put(true).apply();
        preferences.edit().isHolidayEventsEnabled().put(true).apply();
        preferences.edit().notificationReceiveDrugEnabled().put(true).apply();
        preferences.edit().notificationVisitEnabled().put(true).apply();
        preferences.edit().notificationHintsEnabled().put(true).apply();
        preferences.edit().notificationBuyDrugEnabled().put(true).apply();
        preferences.edit().notificationHolidaysEnabled().put(true).apply();
        preferences.edit().notificationAnalysisEnabled().put(true).apply();
        preferences.edit().newMessagesCount().put(0).apply();
        preferences.edit().femaleAgreementAccepted().put(false).apply();
        preferences.edit().isAnalysisEveryMonthEnabled().put(false).apply();
        preferences.edit().isSurveyCompleted().put(false).apply();
        preferences.edit().isCourseCompleted().put(false).apply();

        // cancel scheduled drug reminders
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // Of the scheduled reminders, only these two drug reminders are cancelled here.
        notificationHelper.cancelFirstGetDrug();
        notificationHelper.cancelSecondGetDrug();

        // clear database
        DatabaseHelper.getInstance(context).dropTables();

        // Finishing the current activity before opening login keeps the user from returning to the
        // logged-in screen with Back; non-Activity contexts skip this.
        if (context instanceof Activity) {
            ((Activity )context).finish();
        }

        LoginActivity_.intent(context).start();
    }

    private void changeNotificationState(boolean isChecked, BooleanPrefField prefEnabledField) {
        // Only the stored flag changes; the checkbox already shows the new state.
        prefEnabledField.put(isChecked);
    }

}
