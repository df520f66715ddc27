/*
 * Connects AddDoctorFragment to its layout, preferences and clicks. onCreate builds the
 * Preferences_ and registers this instance with its own notifier. onViewCreated fires that
 * notifier, and onViewChanged then binds the four form views, attaches the city and save click
 * handlers and calls initialize(). onActivityResult routes request code 10000 to onCityRequest,
 * and onDestroyView clears the bound views.
 */
package com.app.aknekutan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds AddDoctorFragment's views and preferences, attaches its click handlers and routes the city
 * picker's result.
 */
public final class AddDoctorFragment_
        extends AddDoctorFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must wrap init_ so that the listener registration lands on this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView.
        return (contentView_ == null) ?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // AddDoctorFragment already inflates fragment_add_doctor, so this fallback runs only if
        // the superclass returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_doctor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The form fields are cleared along with the view; onViewChanged binds them again when the
        // view is recreated.
        etName = null;
        tvCity = null;
        etWorkplace = null;
        etPhone = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Created in onCreate, before the views exist, so it is ready when initialize() passes it
        // to the presenter.
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs initialize().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddDoctorFragment_.FragmentBuilder_ builder() {
        return new AddDoctorFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        etName = hasViews.internalFindViewById(R.id.etName);
        tvCity = hasViews.internalFindViewById(R.id.tvCity);
        etWorkplace = hasViews.internalFindViewById(R.id.etWorkplace);
        etPhone = hasViews.internalFindViewById(R.id.etPhone);
        View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);
        // A view missing from the layout just gets no handler instead of causing a crash.
        if (tvCity!= null) {
            tvCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddDoctorFragment_.this.tvCityClicked();
                }

            }
            );
        }
        if (view_btnSave!= null) {
            view_btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddDoctorFragment_.this.btnSaveClicked();
                }

            }
            );
        }
        // Called last, after the views and click handlers are in place, so the presenter starts
        // with a fully bound form.
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 10000, REQUEST_CITY, is handled here; other request codes pass through untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000 :
                onCityRequest(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AddDoctorFragment_.FragmentBuilder_, AddDoctorFragment>
    {


        @Override
        public AddDoctorFragment build() {
            AddDoctorFragment_ fragment_ = new AddDoctorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
