/*
 * Shows agreement text in a scroll view and enables the accept button once the user scrolls to
 * within 16dp of the end, or at once if the content fits without scrolling. onAttach casts the
 * host activity to AgreementFragmentListener. initialize, which needs the bound views and
 * agreementText, fills the text and creates the presenter. A scroll listener, added in onStart and
 * removed in onStop, watches the position, and the accept click hands the listener to the
 * presenter.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;
import com.app.aknekutan.fragments.presenters.AgreementFragmentPresenter;

import timber.log.Timber;

public class FemaleAgreementFragment
        extends Fragment
{
    public static final String
            TAG = FemaleAgreementFragment.class.getSimpleName();

    /**
     * These six fields are filled from outside this class, the views when the view is created and
     * the two strings from the arguments, before initialize or onResume read them.
     */
    LinearLayout layoutRoot;
    ScrollView scrollView;
    TextView tvAgreement;
    Button btnAccept;
    String screenTitle;
    String agreementText;

    private AgreementFragmentListener agreementFragmentListener;
    private AgreementFragmentPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // If the activity does not implement the interface, the failure is only logged and
            // agreementFragmentListener stays null.
            agreementFragmentListener = (AgreementFragmentListener) activity;
        } catch (ClassCastException e)
        {
            Timber.e(e, "Activity cannot be casted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_female_agreement, container, false);
        view.setOnTouchListener((v, event) -> true); // don't allow touch to pass under the view

        return view;
    }


    void initialize() {
        // When the content's measured height is no more than the visible scroll height, there is
        // nothing to scroll, so the button is enabled without waiting for a scroll event.
        if (layoutRoot.getMeasuredHeight() <= scrollView.getHeight())
        {
            btnAccept.setEnabled(true);
        }

        tvAgreement.setText(agreementText);

        // The presenter is created here, so btnAcceptClicked depends on initialize having run
        // first.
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

        // Registering in onStart and removing in onStop keeps the shared ViewTreeObserver from
        // calling back into a stopped fragment.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = () -> {

        // Scroll callbacks can still arrive when the fragment is detached, and getResources would
        // throw then, so those events are ignored.
        if (!isAdded())
        {
            return;
        }

        // diff is the distance from the visible bottom to 16dp above the last child's bottom. For
        // example, with density 2 (32px), child bottom 2000, height 800 and scrollY 1170, diff =
        // 2000 - 32 - 1970 = -2, which enables the button.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int diff = (int) (view.getBottom() - metrics.density * 16
                - (scrollView.getHeight() + scrollView.getScrollY()));

        // The button is only ever enabled here and never disabled again, so scrolling back up
        // keeps it active.
        if (diff <= 0)
        {
            btnAccept.setEnabled(true);
        }
    };

    void btnAcceptClicked() {
        presenter.acceptClicked(agreementFragmentListener);
    }

    public interface AgreementFragmentListener
    {
        void onFemaleAgreementAccepted();
    }
}
