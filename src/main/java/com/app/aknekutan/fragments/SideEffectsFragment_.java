/*
 * Binds the side-effects layout to its click handlers through AndroidAnnotations view-change
 * notification. onCreate registers this instance with its private notifier, and onCreateView keeps
 * the content view. onViewCreated then fires the notifier, so onViewChanged looks up nine views
 * and routes each click to the matching parent method. This class holds no preferences and calls
 * no initialize step.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SideEffectsFragment_
    extends SideEffectsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is replaced only while init_ and the parent's onCreate run,
        // so registration targets this instance's notifier; the prior notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // With no content view yet, or after it is destroyed, every lookup returns null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the side-effects layout when the parent supplies no view; attachToRoot is
        // false because the host attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_side_effects, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the content view is held here, so clearing it is enough; lookups after this return
        // null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this instance's notifier is current, which is why onCreate calls it
        // inside the swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this as the view source, after the parent's own
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SideEffectsFragment_.FragmentBuilder_ builder() {
        return new SideEffectsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> valueKey) {
        // Unchecked cast by class key; a class with no stored value yields null, and putBean
        // overwrites any earlier value.
        return ((T) (beans_.get(valueKey)));
    }

    public <T> void putBean(Class<T> valueKey, T value) {
        beans_.put(valueKey, value);
    }

    /**
     * All nine lookups are done first. Each listener is attached only if its view exists in the
     * layout, so a missing id leaves that item inert instead of failing.
     */
    public void onViewChanged(HasViews hasViews) {
        View view_tvEffect1 = hasViews.internalFindViewById(R.id.tvEffect1);
        View view_tvEffect2 = hasViews.internalFindViewById(R.id.tvEffect2);
        View view_tvEffect3 = hasViews.internalFindViewById(R.id.tvEffect3);
        View view_tvEffect4 = hasViews.internalFindViewById(R.id.tvEffect4);
        View view_tvEffect5 = hasViews.internalFindViewById(R.id.tvEffect5);
        View view_tvEffect6 = hasViews.internalFindViewById(R.id.tvEffect6);
        View view_tvEffect7 = hasViews.internalFindViewById(R.id.tvEffect7);
        View view_tvEffect8 = hasViews.internalFindViewById(R.id.tvEffect8);
        View view_tvGuide = hasViews.internalFindViewById(R.id.tvGuide);
        if (view_tvEffect1 != null) {
            view_tvEffect1 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect1Clicked();
                }

            });
        }
        if (view_tvEffect2 != null) {
            view_tvEffect2 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect2Clicked();
                }

            });
        }
        if (view_tvEffect3 != null) {
            view_tvEffect3 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect3Clicked();
                }

            });
        }
        if (view_tvEffect4 != null) {
            view_tvEffect4 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect4Clicked();
                }

            });
        }
        if (view_tvEffect5 != null) {
            view_tvEffect5 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect5Clicked();
                }

            });
        }
        if (view_tvEffect6 != null) {
            view_tvEffect6 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect6Clicked();
                }

            });
        }
        if (view_tvEffect7 != null) {
            view_tvEffect7 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect7Clicked();
                }

            });
        }
        if (view_tvEffect8 != null) {
            // The eighth item leads to the banner dialog rather than a detail screen.
            view_tvEffect8 .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvEffect8Clicked();
                }

            });
        }
        if (view_tvGuide!= null) {
            view_tvGuide.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SideEffectsFragment_.this.tvGuideClicked();
                }

            });
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SideEffectsFragment_.FragmentBuilder_, SideEffectsFragment>
    {


        @Override
        public SideEffectsFragment build() {
            // Builds the subclass so the wiring applies, carrying the builder's accumulated args.
            SideEffectsFragment_ fragment_ = new SideEffectsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
