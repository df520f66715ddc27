/*
 * Shows a single authorize button whose logic lives in AuthorizeFragmentPresenter. The fragment
 * passes itself to the presenter as its view, and forwards each click together with the hosting
 * activity as listener.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.presenters.AuthorizeFragmentPresenter;

import timber.log.Timber;

public class AuthorizeFragment extends Fragment implements AuthorizeFragmentPresenter.View {
    public static final String TAG = "AuthorizeFragment";
    private AuthorizeFragmentListener authorizeFragmentListener;
    private AuthorizeFragmentPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the cast failure is only logged.
            // The field then stays null, and null is what the presenter receives on a click.
            authorizeFragmentListener = (AuthorizeFragmentListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e, "Activity cannot be casted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgment_authorize, container, false);
        // Consumes every touch so that touches do not reach views beneath.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    void initialize() {
        // Must run before any click, because btnAuthorizeClicked uses presenter.
        presenter = new AuthorizeFragmentPresenter(getActivity(), this);
        presenter.create();
    }

    void btnAuthorizeClicked() {
        presenter.authorizeClicked(authorizeFragmentListener);
    }

    public interface AuthorizeFragmentListener {
        void authorizeClicked();
    }
}
