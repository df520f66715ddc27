/*
 * Adds view binding and a builder to AuthorizeFragment. onCreate briefly installs this fragment's
 * notifier so that init_ registers the fragment with it, and then restores the previous one. Once
 * the view exists, onViewCreated triggers onViewChanged, which wires the authorize button to
 * btnAuthorizeClicked and then calls initialize to create the presenter. No arguments are read.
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

public final class AuthorizeFragment_
    extends AuthorizeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that is current at registration is the one that later calls onViewChanged.
        // The swap must therefore come before init_ and be undone after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Returns null unless onCreateView has stored a root that onDestroyView has not yet
        // cleared.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is held here. The button is a local in onViewChanged and needs no
        // clearing.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AuthorizeFragment_.FragmentBuilder_ builder() {
        return new AuthorizeFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public<T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btnAuthorize = hasViews.internalFindViewById(R.id.btnAuthorize);
        // If the layout has no button, no click handler is set, but initialize still runs.
        if (view_btnAuthorize!= null) {
            view_btnAuthorize.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorizeFragment_.this.btnAuthorizeClicked();
                }

            });
        }
        initialize();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AuthorizeFragment_.FragmentBuilder_, AuthorizeFragment>
    {


        @Override
        public AuthorizeFragment build() {
            // The builder's args bundle is handed over unchanged as the fragment's arguments.
            AuthorizeFragment_ fragment_ = new AuthorizeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
