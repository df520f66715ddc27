/*
 * Adds AndroidAnnotations wiring to the settings screen. In onCreate it creates the preferences
 * object and registers itself with its own view-change notifier. Once the view exists, it looks up
 * the six checkboxes and the logout button and then calls the parent's initialize. The content
 * view comes from the parent's onCreateView or else is inflated from the settings layout, and
 * every lookup goes through internalFindViewById against that stored view. A class-keyed bean map
 * and a builder that attaches arguments complete the type.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This instance's own notifier; onViewCreated fires it, so onViewChanged runs once per created
     * view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and the parent's onCreate run, so the
        // listener registered in init_ lands on this instance's notifier; the previous one is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so preferences is already assigned when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // The view is null before onCreateView and after onDestroyView, so lookups made then
        // return null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and the checkbox fields drops references to the destroyed hierarchy;
        // the next onViewChanged fills them again.
        contentView_ = null;
        chbReceiveDrug = null;
        chbBuyDrug = null;
        chbVisit = null;
        chbAnalysis = null;
        chbHints = null;
        chbHolidays = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> valueKey) {
        // Returns null for a class never put; putBean replaces any earlier value for the same
        // class.
        return ((T) (beans_.get(valueKey)));
    }

    public <T> void putBean(Class<T> valueKey, T value) {
        beans_.put(valueKey, value);
    }

    public void onViewChanged(HasViews hasViews) {
        chbReceiveDrug = ((CheckBox) hasViews.internalFindViewById(R.id.chbReceiveDrug));
        chbBuyDrug = ((CheckBox) hasViews.internalFindViewById(R.id.chbBuyDrug));
        chbVisit = ((CheckBox) hasViews.internalFindViewById(R.id.chbVisit));
        chbAnalysis = ((CheckBox) hasViews.internalFindViewById(R.id.chbAnalysis));
        chbHints = ((CheckBox) hasViews.internalFindViewById(R.id.chbHints));
        chbHolidays = ((CheckBox) hasViews.internalFindViewById(R.id.chbHolidays));
        View view_btnLogout = hasViews.internalFindViewById(R.id.btnLogout);
        // A layout without btnLogout simply gets no logout handler.
        if (view_btnLogout!= null) {
            view_btnLogout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SettingsFragment_.this.btnLogoutClicked();
                }

            });
        }
        // Called last so the parent's initialize sees the checkbox fields already bound.
        initialize();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            // Builds the subclass so the wiring above applies, with whatever arguments were set on
            // the builder.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
