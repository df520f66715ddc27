/*
 * Shows the agreement text in a scroll view and enables the accept button only once the whole text
 * has been reachable. initialize() checks the measured content height against the scroll view's
 * height. A scroll listener, added in onStart and removed in onStop, enables the button when the
 * bottom is reached. onResume puts screenTitle in the action bar, and accepting goes through
 * AgreementFragmentPresenter to the host's AgreementFragmentListener.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.presenters.AgreementFragmentPresenter;

import timber.log.Timber;

/**
 * User agreement shown after registration. The text is static in the layout; accepting it is
 * handed to the host through AgreementFragmentListener.
 */
public class AgreementFragment extends Fragment {

    public static final String TAG = AgreementFragment.class.getSimpleName();

    LinearLayout layoutRoot;
    ScrollView scrollView;
    Button btnAccept;
    String screenTitle;

    private AgreementFragmentListener agreementFragmentListener;
    private AgreementFragmentPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves the listener null; the failure
            // is only logged.
            agreementFragmentListener = (AgreementFragmentListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e, "Activity cannot be casted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agreement, container, false);
        view.setOnTouchListener((v, event) -> true); // don't allow touch to pass under the view
        return view;
    }

    void initialize() {
        // As on the female agreement: nothing to scroll enables accept at once.
        if (layoutRoot.getMeasuredHeight() >= scrollView.getHeight()) {
            btnAccept.setEnabled(true);
        }

        presenter = new AgreementFragmentPresenter();
        presenter.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(screenTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so scroll events reach the listener only while the
        // fragment is started.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }

    /**
     * Enables accept once the text is scrolled to its end, less a 16dp margin.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = () -> {
        // Skips events that arrive after the fragment is detached, when getResources() would fail.
        if (!isAdded()) {
            return;
        }
        // The last child of the scroll view is its content, and that child's bottom marks the full
        // content height.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // diff is how far the content bottom, less 16dp, lies below the visible bottom; e.g.
        // bottom 2000 px, density 2, height 900, scrollY 1070 gives 2000 - 32 - 1970 = -2, so
        // accept is enabled.
        int diff = (int) (view.getBottom() - metrics.density * 16
                - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff <= 0) {
            btnAccept.setEnabled(true);
        }
    };

    void btnAcceptClicked() {
        // Hands the presenter the host listener captured in onAttach.
        presenter.acceptClicked(agreementFragmentListener);
    }

    public interface AgreementFragmentListener {
        void onAgreementAccepted();
    }
}
