/*
 * Adds argument injection, preference and view binding, and a builder to PhotoDetailsFragment. In
 * onCreate, with its own OnViewChangedNotifier current, it creates the preferences, registers
 * itself for view changes and copies the imagePath and photo arguments into their fields, all
 * before the parent's onCreate. After the parent inflates the layout, onViewCreated fires the
 * notifier. onViewChanged then binds the four views, hooks the capture button and calls
 * initialize, which reads the injected fields. FragmentBuilder_ stores the two arguments under the
 * same keys that injection reads.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoDetailsFragment_ extends PhotoDetailsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String IMAGE_PATH_ARG = "imagePath";
    public static final String PHOTO_ARG = "photo";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be current while init_ registers the listener. The previous one is
        // restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent always inflates fragment_photo_details, so no fallback inflation is needed
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All four bound views are cleared; they are bound again in onViewChanged when a new view
        // is created.
        contentView_ = null;
        ivPhoto = null;
        etDescription = null;
        etDateCreated = null;
        btnMakePhoto = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences and arguments are set in onCreate, so they are ready before initialize reads
        // them after the view is created.
        preferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivPhoto = ((ImageView) hasViews.internalFindViewById(R.id.ivPhoto));
        etDescription = ((EditText) hasViews.internalFindViewById(R.id.etDescription));
        etDateCreated = ((EditText) hasViews.internalFindViewById(R.id.etDateCreated));
        btnMakePhoto = ((ImageButton) hasViews.internalFindViewById(R.id.btnMakePhoto));
        // The click handler is attached only if the button was found; initialize still runs either
        // way.
        if (btnMakePhoto != null) {
            btnMakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoDetailsFragment_.this.btnMakePhotoClicked();
                }
            });
        }
        // Runs after every field is bound, because initialize uses all four views directly.
        initialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field unchanged, which is null on a new instance. For
        // example, a fragment built with only imagePath keeps photo null and is treated as a new
        // photo.
        if (args_ != null) {
            if (args_.containsKey(PhotoDetailsFragment_.IMAGE_PATH_ARG)) {
                imagePath = args_.getString(PhotoDetailsFragment_.IMAGE_PATH_ARG);
            }
            if (args_.containsKey(PhotoDetailsFragment_.PHOTO_ARG)) {
                photo = args_.getParcelable(PhotoDetailsFragment_.PHOTO_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PhotoDetailsFragment> {

        @Override
        public PhotoDetailsFragment build() {
            PhotoDetailsFragment_ fragment_ = new PhotoDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Use one of imagePath or photo. The parent checks photo first, so if both are set, the
         * screen edits the existing photo.
         */
        public FragmentBuilder_ imagePath(String imagePath) {
            args.putString(PhotoDetailsFragment_.IMAGE_PATH_ARG, imagePath);
            return this;
        }

        public FragmentBuilder_ photo(Photo photo) {
            args.putParcelable(PhotoDetailsFragment_.PHOTO_ARG, photo);
            return this;
        }

    }

}
