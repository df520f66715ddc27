package com.app.aknekutan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.User;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostRemindRequest;
import com.app.aknekutan.utils.Cache;

import timber.log.Timber;

/**
 * Offers a reminder for a course. Tapping remind posts courseId and coursePos with the current
 * user's access token, and the dialog closes only once the request succeeds.
 */
public class SimpleDrugNotificationDialog extends DialogFragment {

    public final static String TAG = "SimpleDrugNotificationDialog";

    Preferences_ preferences;

    String courseId;

    String coursePos;

    String action;

    private Cache cache;
    private ProgressDialog progressDialog;

    public SimpleDrugNotificationDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.dialog_notification_simple_drug, null);
        View.OnClickListener closeClickListener = view -> dismiss();
        contentView.findViewById(R.id.btnClose).setOnClickListener(closeClickListener);
        contentView.findViewById(R.id.btnRemind).setOnClickListener(view -> scheduleRemind());

        // preferences must already be set when onCreateDialog runs, because Cache is built from it
        // here.
        cache = new Cache(preferences);
        // One progress dialog is created per dialog, so repeated remind taps share it through
        // showLoading and hideLoading.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setView(contentView);
        return dialog;
    }

    private void scheduleRemind() {
        // The user is read from the cache when remind is tapped, not when the dialog is built.
        User user = cache.getUser();
        showLoading();
        PostRemindRequest request = new PostRemindRequest(getContext(), user.getAccessToken(), courseId, coursePos, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                hideLoading();
                // Once the host is gone this dialog is no longer in a fragment manager.
                if (isAdded()) dismiss();
            }

            @Override
            public void onFailure(int statusCode) {
                // On either failure only the spinner is hidden. The dialog stays open so remind
                // can be tapped again.
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                hideLoading();
            }
        });
        request.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress window belongs to the host, which is going away with this dialog.
        hideLoading();
    }

    private void showLoading() {
        progressDialog.show();
    }

    private void hideLoading() {
        // isShowing prevents a second dismiss. Dismissing can still throw once the host window is
        // gone, and that is logged and ignored.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

}
