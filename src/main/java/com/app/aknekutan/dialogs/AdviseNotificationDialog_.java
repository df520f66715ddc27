/*
 * Extends AdviseNotificationDialog. During onCreate, before the parent's onCreate, it assigns the
 * Preferences_ field and copies the title and description out of the fragment arguments. The
 * nested builder writes those two values into the arguments Bundle under TITLE_ARG and
 * DESCRIPTION_ARG, and build() attaches that Bundle to a new instance; this is the path the values
 * take to the fields. Views are looked up through the content view held between onCreateView and
 * onDestroyView.
 */
package com.app.aknekutan.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.Preferences_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdviseNotificationDialog_ extends AdviseNotificationDialog implements BeanHolder, HasViews {

    /**
     * These Bundle keys are shared by the builder setters and injectFragmentArguments_, so
     * changing one side alone breaks the hand-off.
     */
    public static final String TITLE_ARG = "title";

    public static final String DESCRIPTION_ARG = "description";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only while init_ and the parent onCreate run,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new Preferences_(getActivity());
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * A missing Bundle or a missing key leaves the field at its current value, while a key stored
     * with a null value sets the field to null. For example, builder().title("Hi").build() sets
     * title and leaves description untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
            if (args.containsKey(DESCRIPTION_ARG)) {
                description = args.getString(DESCRIPTION_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AdviseNotificationDialog> {

        @Override
        public AdviseNotificationDialog build() {
            AdviseNotificationDialog_ fragment_ = new AdviseNotificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder, so calls can be chained before build().
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ description(String description) {
            args.putString(DESCRIPTION_ARG, description);
            return this;
        }
    }
}
