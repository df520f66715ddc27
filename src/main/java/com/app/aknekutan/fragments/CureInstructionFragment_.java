/*
 * Supplies the view wiring for the instruction list fragment. onCreate temporarily makes this
 * fragment's notifier current so that init_ registers with it. onCreateView falls back to
 * inflating fragment_about_cure when the superclass returns no view. onViewCreated then triggers
 * onViewChanged, which finds lvItems and calls initialize(), and onDestroyView clears the view
 * references until the next view is created.
 */
package com.app.aknekutan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.aknekutan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CureInstructionFragment_
    extends CureInstructionFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this swap ties it to
        // onViewChangedNotifier_; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
public <T extends View> T internalFindViewById(int id){
    return((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fallback gives the fragment a layout when the superclass supplies none; with
        // attachToRoot false, the container only provides layout parameters and the fragment
        // manager attaches the view later.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about_cure, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the fragment does not keep the old list after its view is destroyed;
        // onViewChanged assigns it again.
        lvItems = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view_, Bundle savedInstanceState) {
        super.onViewCreated(view_, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CureInstructionFragment_.FragmentBuilder_ builder() {
        return new CureInstructionFragment_.FragmentBuilder_();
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

    public void onViewChanged(HasViews hasViews) {
        lvItems = hasViews.internalFindViewById(R.id.lvItems);
        // Runs only after lvItems has been looked up, because initialize() uses it directly; a
        // layout without lvItems would make that call fail on a null reference.
        initialize();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CureInstructionFragment_.FragmentBuilder_, CureInstructionFragment>
    {


        @Override
        public CureInstructionFragment build() {
            CureInstructionFragment_ fragment_ = new CureInstructionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
