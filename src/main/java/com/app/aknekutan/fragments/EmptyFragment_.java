/*
 * Gives the empty fragment the same lifecycle wiring as the other wrappers but has nothing to
 * bind. init_ registers no listener, so the notifier fired in onViewCreated has nobody to call.
 * Its view is whatever the superclass's onCreateView returns, and internalFindViewById returns
 * null whenever that view is null. FragmentBuilder_ creates instances and attaches the builder's
 * argument Bundle.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyFragment_
    extends EmptyFragment
    implements BeanHolder, HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap still surrounds init_, but because init_ is empty it has no visible
        // effect.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
public <T extends View> T internalFindViewById(int id){
    // Returns null both before the view exists and after onDestroyView.
    return((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no reference to a destroyed view.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view_, Bundle savedInstanceState) {
        super.onViewCreated(view_, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmptyFragment_.FragmentBuilder_ builder() {
        return new EmptyFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T > T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Empty, so nothing registers with the notifier that onCreate swaps in.
     */
    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmptyFragment_.FragmentBuilder_, EmptyFragment>
    {


        @Override
        public EmptyFragment build() {
            EmptyFragment_ fragment_ = new EmptyFragment_();
            // This builder defines no setters of its own, so the Bundle holds only what the base
            // builder put into it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
