/*
 * Shows a drug-status dialog with four buttons. Accept sends PutDrugRequest with ACCEPT and, when
 * the monthly analysis flag is off, first schedules that reminder and sets the flag. Decline sends
 * MISSED. Remind schedules a one-time reminder with the stored action and closes the dialog, and
 * Close just dismisses it. The daily dosage line comes from the cached course.
 */
package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PutDrugRequest;
import com.app.aknekutan.pushes.NotificationHelper;
import com.app.aknekutan.utils.Cache;

@Deprecated
public class CheckDrugNotificationDialog extends DialogFragment {

    public static final String TAG = "CheckDrugNotificationDialog";

    Preferences_ preferences;

    String action;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification_get_drug, null);

        final TextView tvDailyDosage = (TextView) rootView.findViewById(R.id.tvDailyDosage);
        Course course = new Cache(preferences).getCourse();
        // If no course is cached, the dosage TextView keeps the text it has from the layout.
        if (course != null) {
            // The dosage is turned into a string by concatenating it with an empty string and
            // passed as the format argument; a daily dosage of 2 becomes "2".
            tvDailyDosage.setText(getString(R.string.cure_count, course.getDailyDosage() + ""));
        }

        rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference flag keeps the monthly schedule from being set again on later
                // accepts; it is set only after the scheduling call.
                if (!preferences.isAnalysisEveryMonthEnabled().get()) {
                    new NotificationHelper(getActivity()).scheduleAnalysisEveryMonth();
                    preferences.edit().isAnalysisEveryMonthEnabled().put(true).apply();
                }
                doPutDrugRequest(PutDrugRequest.DrugStatus.ACCEPT);
            }
        });
        rootView.findViewById(R.id.btnRemind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this dialog's action value through to the rescheduled reminder.
                new NotificationHelper(getActivity()).scheduleOneTimeGetDrugWith5Minutes(action);
                dismiss();
            }
        });
        rootView.findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPutDrugRequest(PutDrugRequest.DrugStatus.MISSED);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setView(rootView);
        return dialog;
    }

    /**
     * On success the dialog closes. On failure it stays open, and a non-empty server response is
     * shown as a long toast.
     */
    private void doPutDrugRequest(PutDrugRequest.DrugStatus status) {
        Cache cache = new Cache(preferences);
        new PutDrugRequest(getActivity(), cache.getUser().getAccessToken(), status, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                dismiss();
            }

            @Override
            public void onFailure(int statusCode) {}

            @Override
            public void onFailure(int statusCode, String response) {
                if (!response.isEmpty()) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

}
