/*
 * Shows a dialog that lets the user accept a purchase. The Accept button sends
 * AcceptPurchaseRequest with the cached user's access token while a progress dialog is shown. The
 * dialog closes on success and stays open after a failure. The preferences field is not set in
 * this class; the subclass assigns it in onCreate.
 */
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
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.AcceptPurchaseRequest;
import com.app.aknekutan.utils.Cache;

import timber.log.Timber;

public class AcceptPurchaseNotificationDialog extends DialogFragment {

    public static final String TAG = "AcceptPurchaseNotificationDialog";

    Preferences_ preferences;

    /**
     * Created in onCreateDialog, so showLoading and hideLoading depend on the dialog having been
     * built first.
     */
    private ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification_accept_purchase, null);
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.btnAccept).setOnClickListener(v -> acceptPurchase());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        final AlertDialog dialog = builder.create();
        dialog.setView(rootView);
        return dialog;
    }

    /**
     * Both failure callbacks only hide the progress dialog, which leaves this dialog open with its
     * buttons still usable.
     */
    private void acceptPurchase() {
        showLoading();
        Cache cache = new Cache(preferences);
        new AcceptPurchaseRequest(getActivity(), cache.getUser().getAccessToken(), new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                hideLoading();
                dismiss();
            }

            @Override
            public void onFailure(int statusCode) {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                hideLoading();
            }
        }).execute();
    }

    private void showLoading() {
        progressDialog.show();
    }

    /**
     * Dismisses only when the progress dialog is visible, and logs any exception from dismiss
     * instead of rethrowing it.
     */
    private void hideLoading() {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
