/*
 * Wires PhotoPreviewActivity to its intent and layout. onCreate reads the imageUrl extra, and then
 * the base onCreate sets the content view. Each setContentView override fires the notifier, and
 * onViewChanged binds ivPhoto and runs initialize(), which loads the picture. The notifier is
 * swapped in only for the span of onCreate, so the listener registered in init_ lands on this
 * instance.
 */
package com.app.aknekutan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the imageUrl extra, binds ivPhoto and then calls initialize(). Start it through intent().
 */
public final class PhotoPreviewActivity_
        extends PhotoPreviewActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key shared by injectExtras_ and the builder's imageUrl(), which keeps writer and
     * reader in step.
     */
    public static final String IMAGE_URL_EXTRA = "imageUrl";
    /**
     * Receives the listener registered in init_ and calls it each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-class bean store for the BeanHolder contract; a class never put gives null, and a second
     * put replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // imageUrl is read before super.onCreate, whose setContentView leads to initialize().
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen while this instance's notifier is current, that is, before the
        // swap back below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so registrations made later by other
        // components do not come here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the layout has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is attached, so onViewChanged can find ivPhoto; a later
        // setContentView call binds and loads again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoPreviewActivity_.IntentBuilder_ intent(Context context) {
        return new PhotoPreviewActivity_.IntentBuilder_(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> componentClass) {
        return (T) beans_.get(componentClass);
    }

    @Override
    public <T> void putBean(Class<T> componentClass, T bean) {
        beans_.put(componentClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivPhoto = (ImageView) hasViews.internalFindViewById(R.id.ivPhoto);
        // ivPhoto is bound first because initialize() displays into it.
        initialize();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no imageUrl key, imageUrl keeps its current value, which is null on
        // first creation.
        if (extras_ != null) {
            if (extras_.containsKey(IMAGE_URL_EXTRA)) {
                imageUrl = extras_.getString(IMAGE_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // imageUrl is re-read from the new intent; the picture on screen is not reloaded.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PhotoPreviewActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PhotoPreviewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A plain context cannot receive a result, so the request code is dropped there.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public PhotoPreviewActivity_.IntentBuilder_ imageUrl(String imageUrl) {
            // Stores the path under IMAGE_URL_EXTRA, the key injectExtras_ reads back.
            return super.extra(IMAGE_URL_EXTRA, imageUrl);
        }

    }

}
